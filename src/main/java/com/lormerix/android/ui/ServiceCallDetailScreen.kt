/*
 * Shows one service call's details from AppState: a header with customer, location, address,
 * status, priority and type; the scope; the dispatch note; links to workflows; attached equipment;
 * and linked purchase orders. Each composition reads the call and its orders from appState. Edits
 * go back through updateWorkDescription and updateServiceCallStatus, and the screen picks up the
 * stored values the next time it reads appState. Two dialogs are driven by local boolean flags.
 * Clickable rows set the flags, and dismiss, cancel or a completed write clears them. Leaving the
 * screen goes through onBack, or through onOpenWorkflow with a route key and the call id.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormerix.android.components.ActionRow
import com.lormerix.android.components.DividerLine
import com.lormerix.android.components.EmptyStateCard
import com.lormerix.android.components.FluxCard
import com.lormerix.android.components.StatusBadge
import com.lormerix.android.data.AppState
import com.lormerix.android.model.ServiceCallStatus
import com.lormerix.android.ui.theme.FluxWarm

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceCallDetailScreen(
    appState: AppState,
    serviceCallId: String,
    onBack: () -> Unit,
    onOpenWorkflow: (String, String) -> Unit,
) {
    // The result is nullable and is looked up again on every recomposition, so the null branch
    // inside the Scaffold can replace the whole body if the call disappears from appState.
    val call = appState.serviceCall(serviceCallId)
    // Keying remember on serviceCallId resets the flag to closed when the screen is reused for a
    // different call, so a dialog opened for one call is not carried over to another.
    var showScopeEditor by remember(serviceCallId) { mutableStateOf(false) }
    // The draft is also keyed on the stored scopeSummary, so it resets to the new text whenever
    // that summary changes, for example after Save. Cancelling leaves the keys unchanged, so
    // reopening the editor shows the text typed before.
    var editedScope by remember(serviceCallId, call?.scopeSummary) { mutableStateOf(call?.scopeSummary.orEmpty()) }
    var showStatusPicker by remember(serviceCallId) { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { paddingValues ->
        if (call == null) {
            // Returning from the Scaffold content lambda skips the list. The dialogs below are
            // still driven by their own flags.
            EmptyStateCard("Dispatch missing.", Modifier.padding(paddingValues))
            return@Scaffold
        }

        // Vertical gaps add up from two sources: spacedBy(16.dp) between items plus the Spacer
        // items. Between two cards the gap is 16 + 12 + 16 = 44dp. Above the first card it is 6 +
        // 16 = 22dp.
        LazyColumn(
            modifier = Modifier
                .padding(paddingValues)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item { Spacer(modifier = Modifier.height(6.dp)) }
            item {
                FluxCard {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1f) gives the name all width left over after the badge, so a long
                        // name wraps instead of pushing the status badge off the card.
                        Text(call.customerName, modifier = Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
                        StatusBadge(call.status.label, call.status.tint)
                    }
                    Text(
                        text = call.locationName,
                        style = MaterialTheme.typography.bodyMedium,
                        color = FluxWarm,
                    )
                    Text(
                        text = call.address,
                        style = MaterialTheme.typography.bodySmall,
                        color = FluxWarm,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        StatusBadge(
                            label = call.priority.label,
                            tint = call.priority.tint,
                        )
                        // The type badge takes its text from call.type.name and its color from the
                        // theme primary color. The priority and status badges take label and tint
                        // from their own models.
                        StatusBadge(
                            label = call.type.name,
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                    DividerLine()
                    // Tapping this row only opens the status picker. The status changes only when
                    // a button in that dialog is pressed.
                    ActionRow(
                        modifier = Modifier.clickable { showStatusPicker = true },
                        title = "Change Status",
                        subtitle = "Current: ${call.status.label}",
                    )
                }
            }

            item { Spacer(modifier = Modifier.height(12.dp)) }
            item {
                FluxCard {
                    ActionRow(
                        modifier = Modifier.clickable { showScopeEditor = true },
                        title = "Edit Scope",
                        subtitle = "Update the field-facing work description",
                    )
                    DividerLine()
                    // This shows the stored summary, not the draft in editedScope. It updates only
                    // after Save writes through appState and the screen recomposes.
                    Text(call.scopeSummary, style = MaterialTheme.typography.bodyLarge)
                    DividerLine()
                    Text(
                        text = "This matches the current field-facing scope summary.",
                        style = MaterialTheme.typography.bodySmall,
                        color = FluxWarm,
                    )
                }
            }

            item { Spacer(modifier = Modifier.height(12.dp)) }
            item {
                FluxCard {
                    // The dispatch note and lastUpdatedLabel are displayed as stored, with no
                    // formatting applied here.
                    Text(call.dispatchNote, style = MaterialTheme.typography.bodyLarge)
                    DividerLine()
                    Text(call.lastUpdatedLabel, style = MaterialTheme.typography.bodySmall, color = FluxWarm)
                }
            }

            item { Spacer(modifier = Modifier.height(12.dp)) }
            item {
                FluxCard {
                    // Each row passes a literal route key as the first argument and the call id as
                    // the second. The caller of onOpenWorkflow must recognize these exact strings:
                    // time, materials, photos, refrigerant, expenses, purchase-order and closeout.
                    ActionRow(
                        modifier = Modifier.clickable { onOpenWorkflow("time", serviceCallId) },
                        title = "Time",
                        subtitle = "Labor logging flow",
                    )
                    DividerLine()
                    ActionRow(
                        modifier = Modifier.clickable { onOpenWorkflow("materials", serviceCallId) },
                        title = "Materials",
                        subtitle = "Track install items and stock pulled in the field",
                    )
                    DividerLine()
                    ActionRow(
                        modifier = Modifier.clickable { onOpenWorkflow("photos", serviceCallId) },
                        title = "Photos",
                        subtitle = "Collect photo evidence for office review",
                    )
                    DividerLine()
                    ActionRow(
                        modifier = Modifier.clickable { onOpenWorkflow("refrigerant", serviceCallId) },
                        title = "Refrigerant",
                        subtitle = "Track EPA-sensitive work",
                    )
                    DividerLine()
                    ActionRow(
                        modifier = Modifier.clickable { onOpenWorkflow("expenses", serviceCallId) },
                        title = "Expenses",
                        subtitle = "Capture field receipts",
                    )
                    DividerLine()
                    ActionRow(
                        modifier = Modifier.clickable { onOpenWorkflow("purchase-order", serviceCallId) },
                        title = "Create Purchase Order",
                        subtitle = "Issue parts requests from the job",
                    )
                    DividerLine()
                    ActionRow(
                        modifier = Modifier.clickable { onOpenWorkflow("closeout", serviceCallId) },
                        title = "Complete Job",
                        subtitle = "Closeout and signature",
                    )
                }
            }

            item { Spacer(modifier = Modifier.height(12.dp)) }
            // An empty list yields a single placeholder item. Otherwise there is one card per
            // equipment entry.
            if (call.equipment.isEmpty()) {
                item {
                    FluxCard {
                        Text("No equipment attached.", style = MaterialTheme.typography.bodyLarge)
                    }
                }
            } else {
                // Item keys must be unique across the whole LazyColumn, which includes the
                // purchase order keys below. Compose rejects duplicate keys.
                items(call.equipment, key = { it.id }) { equipment ->
                    FluxCard(modifier = Modifier.fillMaxWidth()) {
                        Text(equipment.label, style = MaterialTheme.typography.titleMedium)
                        DividerLine()
                        Text(equipment.detail)
                    }
                }
            }

            item { Spacer(modifier = Modifier.height(12.dp)) }
            // Linked orders are fetched from appState while the list content is built, so a newly
            // linked order appears on the next rebuild.
            val linkedOrders = appState.purchaseOrdersForServiceCall(serviceCallId)
            if (linkedOrders.isEmpty()) {
                item {
                    FluxCard {
                        Text(
                            text = "No purchase orders linked yet.",
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            } else {
                items(linkedOrders, key = { it.id }) { purchaseOrder ->
                    val isPosted = purchaseOrder.status.name == "Posted"
                    FluxCard(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // With onCheckedChange null and enabled false, the checkbox is a
                            // read-only indicator of the posted state. Tapping it changes nothing.
                            Checkbox(
                                checked = isPosted,
                                onCheckedChange = null,
                                enabled = false,
                            )
                            Column(modifier = Modifier.weight(1f)) {
                                Text(purchaseOrder.vendorName, style = MaterialTheme.typography.titleMedium)
                                // The first $ is a literal dollar sign, and ${...} inserts the
                                // formatted total. "%,.0f" groups thousands and drops decimals
                                // using the default locale, so a total of 1234.6 renders as
                                // $1,235.
                                Text(
                                    text = "${purchaseOrder.poNumber} - $${"%,.0f".format(purchaseOrder.total)}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = FluxWarm,
                                )
                            }
                        }
                        DividerLine()
                        StatusBadge(
                            label = purchaseOrder.status.label,
                            tint = purchaseOrder.status.tint,
                        )
                    }
                }
            }
        }
    }

    // The dialog is placed outside the Scaffold and is shown whenever the flag is set. Save writes
    // editedScope exactly as typed, with no trimming or empty check, then closes. Cancel and
    // outside dismissal close without writing.
    if (showScopeEditor) {
        AlertDialog(
            onDismissRequest = { showScopeEditor = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        appState.updateWorkDescription(serviceCallId, editedScope)
                        showScopeEditor = false
                    },
                ) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { showScopeEditor = false }) { Text("Cancel") }
            },
            title = { Text("Edit Scope") },
            text = {
                OutlinedTextField(
                    value = editedScope,
                    onValueChange = { editedScope = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Scope") },
                )
            },
        )
    }

    // There is no confirm button because each status button writes the change and closes the
    // dialog in one tap. Close and outside dismissal leave the status unchanged.
    if (showStatusPicker) {
        AlertDialog(
            onDismissRequest = { showStatusPicker = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showStatusPicker = false }) { Text("Close") }
            },
            title = { Text("Change Status") },
            text = {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Buttons appear in the enum's declaration order and include the current
                    // status. Choosing the current status still calls updateServiceCallStatus with
                    // the same value.
                    items(ServiceCallStatus.entries) { status ->
                        Button(
                            onClick = {
                                appState.updateServiceCallStatus(serviceCallId, status)
                                showStatusPicker = false
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(status.label) }
                    }
                }
            },
        )
    }
}
