/*
 * Shows one project's detail page, built from data read out of AppState by projectId. If the
 * lookup finds nothing, only a message card is drawn under the top bar. Otherwise a lazy column
 * lists these sections in order: a header card, a fixed set of workflow shortcuts, the phases, the
 * daily log text, and the project's purchase orders. Navigation is left to the caller: the back
 * arrow calls onBack, and each shortcut calls onOpenWorkflow with a workflow key and this
 * projectId. Purchase orders come from a separate AppState query, not from the project object.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormerix.android.components.ActionRow
import com.lormerix.android.components.DividerLine
import com.lormerix.android.components.EmptyStateCard
import com.lormerix.android.components.FluxCard
import com.lormerix.android.components.StatusBadge
import com.lormerix.android.data.AppState
import com.lormerix.android.ui.theme.FluxSuccess
import com.lormerix.android.ui.theme.FluxWarm

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectDetailScreen(
    appState: AppState,
    projectId: String,
    onBack: () -> Unit,
    onOpenWorkflow: (String, String) -> Unit,
) {
    // Null when AppState has no project for this id; the content lambda below checks this before
    // it touches any project field.
    val project = appState.project(projectId)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Project Detail") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The content description gives screen readers a label for an icon-only
                        // button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        if (project == null) {
            // The scaffold padding is applied so the card sits below the top bar instead of under
            // it.
            EmptyStateCard("Project missing.", Modifier.padding(padding))
            // This returns only from the content lambda, so the top bar and its back button still
            // render and the user can leave a missing project.
            return@Scaffold
        }
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item { SectionHeader("Field Ops", "Project overview.") }
            item {
                FluxCard {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1f) gives the name all width the badge does not need, so a long
                        // name wraps rather than pushing the badge out of the row.
                        Text(project.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
                        StatusBadge(project.status.label, project.status.tint)
                    }
                    Text(project.customerName, color = FluxWarm, style = MaterialTheme.typography.bodyMedium)
                    Text(project.siteAddress, color = FluxWarm, style = MaterialTheme.typography.bodySmall)
                    Text("${project.openPunchItems} open punch items", style = MaterialTheme.typography.bodySmall)
                }
            }
            item { SectionHeader("Quick Actions", "Use these during walkthrough and close-out.") }
            item {
                FluxCard {
                    // Each row passes a distinct key string plus the screen's projectId, which the
                    // caller maps to a destination. The keys are purchase-order, daily-log, punch,
                    // photos, materials, expenses and time, so renaming one here means matching it
                    // wherever onOpenWorkflow is handled.
                    ActionRow(
                        title = "Create Project Purchase Order",
                        subtitle = "Field purchasing tied to the jobsite",
                        modifier = Modifier.clickable { onOpenWorkflow("purchase-order", projectId) },
                    )
                    // Dividers go only between rows, so there is none after the last one.
                    DividerLine()
                    ActionRow(
                        title = "Daily Log",
                        subtitle = "Crew, weather, blockers, and progress",
                        modifier = Modifier.clickable { onOpenWorkflow("daily-log", projectId) },
                    )
                    DividerLine()
                    ActionRow(
                        title = "Punch List",
                        subtitle = "Open and verify field punch",
                        modifier = Modifier.clickable { onOpenWorkflow("punch", projectId) },
                    )
                    DividerLine()
                    ActionRow(
                        title = "Project Photos",
                        subtitle = "Capture progress documentation",
                        modifier = Modifier.clickable { onOpenWorkflow("photos", projectId) },
                    )
                    DividerLine()
                    ActionRow(
                        title = "Materials",
                        subtitle = "Track installed materials",
                        modifier = Modifier.clickable { onOpenWorkflow("materials", projectId) },
                    )
                    DividerLine()
                    ActionRow(
                        title = "Expenses",
                        subtitle = "Field receipts and spend",
                        modifier = Modifier.clickable { onOpenWorkflow("expenses", projectId) },
                    )
                    DividerLine()
                    ActionRow(
                        title = "Labor Time",
                        subtitle = "Crew time against the project",
                        modifier = Modifier.clickable { onOpenWorkflow("time", projectId) },
                    )
                }
            }
            item { SectionHeader("Phases", "Current execution state across the job.") }
            // An empty phase list becomes a single placeholder item, so the section header never
            // stands alone.
            if (project.phases.isEmpty()) {
                item { EmptyStateCard("No phases generated for this project yet.") }
            } else {
                // Keying by id keeps each card's identity across list updates; ids must be unique
                // within the list, because lazy list keys may not repeat.
                items(project.phases, key = { it.id }) { phase ->
                    FluxCard {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text(phase.name, style = MaterialTheme.typography.titleMedium)
                            StatusBadge(phase.costCode, MaterialTheme.colorScheme.primary)
                        }
                        Text(phase.foreman, color = FluxWarm, style = MaterialTheme.typography.bodySmall)
                        // The value is printed as stored, with no clamping or rounding, so 40
                        // shows as "Progress 40%".
                        Text("Progress ${phase.percentComplete}%", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            item { SectionHeader("Daily Log Snapshot", "Quick view of the latest field summary.") }
            item {
                FluxCard {
                    // The summary is shown verbatim; an empty string yields an empty card rather
                    // than a placeholder.
                    Text(
                        text = project.dailyLogSummary,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
            item { SectionHeader("Recent Purchase Orders", "Purchasing tied to this project.") }
            // This runs in the lazy list builder, not in a composable, so the query runs again
            // each time the list content is rebuilt.
            val purchaseOrders = appState.purchaseOrdersForProject(projectId)
            if (purchaseOrders.isEmpty()) {
                item { EmptyStateCard("No project purchase orders captured yet.") }
            } else {
                // As with phases, purchase order ids serve as keys and must not repeat.
                items(purchaseOrders, key = { it.id }) { record ->
                    FluxCard {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(record.vendorName, style = MaterialTheme.typography.titleMedium)
                            // The first $ is a literal dollar sign before the template. "%,.0f"
                            // groups thousands and drops decimals with half-up rounding, so
                            // 12345.6 becomes "$12,346". The default locale picks the grouping
                            // separator.
                            StatusBadge("$${"%,.0f".format(record.total)}", FluxSuccess)
                        }
                        /**
                         * The PO number and status label share one line, joined by a bullet, e.g.
                         * "PO-12 • Open".
                         */
                        Text("${record.poNumber} • ${record.status.label}", color = FluxWarm, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
