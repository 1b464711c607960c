/*
 * Builds the home screen as one lazily laid-out list drawn entirely from an AppState snapshot: a
 * header with the current user, a sync status card, an optional next dispatch, up to two active
 * projects and up to three purchase orders. Taps on dispatch and project cards are turned into id
 * strings and passed to the two callbacks, so navigation is left to the caller. DispatchCard and
 * ProjectCard are public and take their own click lambdas.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormerix.android.components.FluxCard
import com.lormerix.android.components.FluxSectionHeader
import com.lormerix.android.components.StatusBadge
import com.lormerix.android.data.AppState
import com.lormerix.android.model.ProjectRecord
import com.lormerix.android.model.ServiceCall
import com.lormerix.android.ui.theme.FluxWarm

@Composable
fun HomeScreen(
    appState: AppState,
    onOpenServiceCall: (String) -> Unit,
    onOpenProject: (String) -> Unit,
) {
    // The horizontal padding applies to every row, and spacedBy puts 16dp between each pair of
    // lazy items, the header included.
    LazyColumn(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The user's name and the line below it come from appState.currentUser, so they change
        // whenever a new AppState is passed in.
        item {
            Column(
                modifier = Modifier.padding(top = 20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                FluxSectionHeader(
                    eyebrow = "Flux Core",
                    title = "Field Home",
                    subtitle = "One partner. Complete clarity.",
                )
                Text(
                    text = appState.currentUser.name,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "${appState.currentUser.role} • ${appState.currentUser.crewLabel}",
                    color = FluxWarm,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // This card is always shown; it displays only the title and subtitle that syncState
        // supplies.
        item {
            FluxCard {
                Text(text = appState.syncState.title, style = MaterialTheme.typography.titleMedium)
                Text(text = appState.syncState.subtitle, color = FluxWarm, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // When nextDispatch is null, no item is added, so neither the title nor the card appears
        // and the list goes straight to Active Projects.
        appState.nextDispatch?.let { dispatch ->
            item {
                SectionTitle("Next Dispatch")
                DispatchCard(serviceCall = dispatch, onClick = { onOpenServiceCall(dispatch.id) })
            }
        }
        item {
            SectionTitle("Active Projects")
        }
        // take(2) shows at most two projects: three give two, one gives one, and an empty list
        // leaves only the section title. Keys are ids, and since projects and orders share one
        // lazy list, each id must be unique across both lists.
        items(
            items = appState.activeProjects.take(2),
            key = { it.id },
        ) { project ->
            ProjectCard(project = project, onClick = { onOpenProject(project.id) })
        }
        item {
            SectionTitle("Recent Purchasing")
        }
        items(
            items = appState.purchaseOrders.take(3),
            key = { it.id },
        ) { order ->
            FluxCard {
                Text(text = order.vendorName, style = MaterialTheme.typography.titleMedium)
                Text(text = "PO ${order.poNumber}", color = FluxWarm, style = MaterialTheme.typography.bodySmall)
                // SpaceBetween pushes the context label to the left and the total to the right.
                // "%,.2f" groups thousands and rounds to two decimals, so 1234.5 becomes
                // $1,234.50. The separators follow the device's default locale.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(order.contextLabel)
                    // The total is shown as money, as the workflow screen's order list shows it.
                    Text("$${"%,.2f".format(order.total)}")
                }
            }
        }
    }
}

/**
 * The 4dp top padding adds to the list's 16dp spacing, leaving a slightly larger gap above each
 * section title.
 */
@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(top = 4.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun DispatchCard(
    serviceCall: ServiceCall,
    onClick: () -> Unit,
) {
    // The clickable modifier makes the whole card tappable. From HomeScreen, onClick already
    // carries the dispatch id.
    FluxCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives this column whatever width remains after the badge is measured, so
            // long text wraps instead of pushing the badge out of the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(text = serviceCall.customerName, style = MaterialTheme.typography.titleMedium)
                Text(text = serviceCall.scopeSummary, color = FluxWarm, style = MaterialTheme.typography.bodyMedium)
            }
            StatusBadge(label = serviceCall.status.label, tint = serviceCall.status.tint)
        }
        Text(text = serviceCall.address, color = FluxWarm, style = MaterialTheme.typography.bodySmall)
        // The priority badge uses the tint that priority supplies, while the type badge always
        // uses the theme's primary color.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatusBadge(label = serviceCall.priority.label, tint = serviceCall.priority.tint)
            StatusBadge(label = serviceCall.type.name, tint = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
fun ProjectCard(
    project: ProjectRecord,
    onClick: () -> Unit,
) {
    FluxCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // This column has no weight, unlike the one in DispatchCard, so its text is measured
            // first and the status badge fits in the space that is left.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(text = project.name, style = MaterialTheme.typography.titleMedium)
                Text(text = project.customerName, color = FluxWarm, style = MaterialTheme.typography.bodySmall)
            }
            StatusBadge(label = project.status.label, tint = project.status.tint)
        }
        Text(text = project.dailyLogSummary, color = FluxWarm, style = MaterialTheme.typography.bodyMedium)
        // The count is inserted into the sentence unchanged, so zero reads "0 open punch items".
        Text(text = "${project.openPunchItems} open punch items", style = MaterialTheme.typography.bodySmall)
    }
}
