/*
 * Turns a route's context, record id and action key into one workflow screen. The key picks a
 * LiveFieldWorkflow, and the context decides whether recordId names a service call or a project.
 * If either is missing, only an unavailable card shows. WorkflowForm keeps eight string states and
 * one flag that every workflow's inputs share, and sends them to AppState or to functions such as
 * submitTimeEntry, some of them launched in a coroutine. WorkflowRecords then lists what AppState
 * holds for the same record and workflow.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lormerix.android.components.EmptyStateCard
import com.lormerix.android.components.FluxCard
import com.lormerix.android.components.StatusBadge
import com.lormerix.android.data.AppState
import com.lormerix.android.model.LiveFieldWorkflow
import com.lormerix.android.model.PhotoCategory
import com.lormerix.android.model.RefrigerantAction
import com.lormerix.android.ui.theme.FluxSlate
import com.lormerix.android.ui.theme.FluxWarm
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * One field workflow for a service call ("service") or a project ("project"): the form, the
 * workflow's live-sync notice, then that record's entries. The action keys are the ones the
 * detail screens pass.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkflowRouteScreen(
    appState: AppState,
    routeContext: String,
    recordId: String,
    action: String,
    onBack: () -> Unit,
) {
    // An unknown key, even a near miss such as "daily-logs", gives null. The bar title then falls
    // back to "Workflow" and the body shows the unavailable card.
    val workflow = when (action) {
        "time" -> LiveFieldWorkflow.Time
        "materials" -> LiveFieldWorkflow.Materials
        "photos" -> LiveFieldWorkflow.Photos
        "refrigerant" -> LiveFieldWorkflow.Refrigerant
        "expenses" -> LiveFieldWorkflow.Expenses
        "daily-log" -> LiveFieldWorkflow.DailyLogs
        "punch" -> LiveFieldWorkflow.PunchList
        "purchase-order" -> LiveFieldWorkflow.PurchaseOrders
        "closeout" -> LiveFieldWorkflow.Closeout
        else -> null
    }
    // Both lookups run on every route, but takeIf keeps only the one that matches routeContext.
    // Any other context, or an id the lookup misses, leaves both null.
    val serviceCall = appState.serviceCall(recordId).takeIf { routeContext == "service" }
    val project = appState.project(recordId).takeIf { routeContext == "project" }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(workflow?.title ?: "Workflow") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        if (workflow == null || (serviceCall == null && project == null)) {
            // The unavailable card takes the Scaffold padding so it sits below the top bar.
            // return@Scaffold then leaves only the content lambda.
            EmptyStateCard("Workflow unavailable.", Modifier.padding(padding))
            return@Scaffold
        }
        // The inner padding comes before the scroll so content stays below the bar. The 20dp added
        // after the scroll pads the inside of the scrolled content.
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // With a service call the heading is its customer name. Otherwise it is the project
            // name, or an empty string.
            Text(
                text = serviceCall?.customerName ?: project?.name.orEmpty(),
                style = MaterialTheme.typography.headlineSmall,
            )
            appState.workflowNotice(workflow)?.let { notice ->
                FluxCard { Text(text = notice, color = FluxWarm, style = MaterialTheme.typography.bodySmall) }
            }
            FluxCard {
                // At most one of serviceCall?.id and project?.id is non-null here, and that is how
                // the form and the records below tell the two contexts apart.
                WorkflowForm(appState, workflow, routeContext, recordId, serviceCall?.id, project?.id, onBack)
            }
            WorkflowRecords(appState, workflow, serviceCall?.id, project?.id)
        }
    }
}

@Composable
private fun WorkflowForm(
    appState: AppState,
    workflow: LiveFieldWorkflow,
    routeContext: String,
    recordId: String,
    serviceCallId: String?,
    projectId: String?,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // One set of fields per screen; each workflow uses the ones it needs, the choices starting at
    // their first option.
    val choices = when (workflow) {
        // The first field, the title, starts empty. The second, the category, starts at Progress,
        // so one chip is already selected.
        LiveFieldWorkflow.Photos -> listOf("", PhotoCategory.Progress.label)
        // Refrigerant's action, held in the first field, starts at Added.
        LiveFieldWorkflow.Refrigerant -> listOf(RefrigerantAction.Added.label)
        // The first field starts at the first vendor's id and the second at the first phase of the
        // project. Either one is empty when there is no vendor, no project id or no phase, and
        // then none of its chips shows as selected.
        LiveFieldWorkflow.PurchaseOrders -> listOf(
            appState.vendors.firstOrNull()?.id.orEmpty(),
            projectId?.let { appState.project(it) }?.phases?.firstOrNull()?.id.orEmpty(),
        )
        else -> emptyList()
    }
    // remember has no key, so the starting values are read once; vendors or phases that load later
    // do not change fields already set. Indexes past the choices list start empty; for
    // Refrigerant, for example, indexes 1 to 7.
    val fields = remember { List(8) { mutableStateOf(choices.getOrElse(it) { "" }) } }
    // Kotlin destructures a List only up to five components, so the last three come from drop(5):
    // sixth is index 5 and eighth is index 7.
    val (first, second, third, fourth, fifth) = fields
    val (sixth, seventh, eighth) = fields.drop(5)
    // Only Time uses this flag, as the billable switch, and it starts switched on.
    val flag = remember { mutableStateOf(true) }
    when (workflow) {
        LiveFieldWorkflow.Time -> {
            InputField("Hours", first, KeyboardType.Decimal)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = "Billable", modifier = Modifier.weight(1f))
                Switch(checked = flag.value, onCheckedChange = { flag.value = it })
            }
            InputField("Notes", second)
            // The submit function receives the MutableState holders, not their text. It runs in
            // the screen's scope, which ends when the screen leaves composition.
            SaveButton("Save Time") { scope.launch { submitTimeEntry(appState, routeContext, recordId, first, flag, second) } }
        }
        LiveFieldWorkflow.Materials -> {
            InputField("Item", first)
            InputField("Quantity", second, KeyboardType.Decimal)
            InputField("Unit", third)
            InputField("Notes", fourth)
            SaveButton("Save Material") {
                scope.launch { submitMaterialUsage(appState, routeContext, recordId, first, second, third, fourth) }
            }
        }
        LiveFieldWorkflow.Photos -> {
            InputField("Title", first)
            // Photo chips store their label as the value, so second.value is the label text that
            // addPhoto receives.
            Choices(PhotoCategory.entries.map { it.label to it.label }, second)
            InputField("Notes", third)
            SaveButton("Save Photo") {
                // Photos, closeout, daily logs and punch items call AppState directly on the
                // click, without a coroutine, passing the current text.
                appState.addPhoto(serviceCallId, projectId, first.value, second.value, third.value)
            }
        }
        LiveFieldWorkflow.Refrigerant -> {
            Choices(RefrigerantAction.entries.map { it.label to it.label }, first)
            InputField("Refrigerant Type", second)
            InputField("Pounds", third, KeyboardType.Decimal)
            InputField("Notes", fourth)
            SaveButton("Save Refrigerant Log") {
                // The refrigerant log gets recordId but no routeContext, and the records below
                // read it only by service call.
                scope.launch { submitRefrigerantLog(appState, recordId, first, second, third, fourth) }
            }
        }
        LiveFieldWorkflow.Expenses -> {
            InputField("Vendor", first)
            InputField("Amount", second, KeyboardType.Decimal)
            InputField("Category", third)
            InputField("Notes", fourth)
            SaveButton("Save Expense") {
                scope.launch { submitExpense(appState, routeContext, recordId, first, second, third, fourth) }
            }
        }
        LiveFieldWorkflow.PurchaseOrders -> {
            Text(text = "Vendor", style = MaterialTheme.typography.labelMedium)
            // Vendor chips store the vendor id and show the name, so first.value is an id, not a
            // display name.
            Choices(appState.vendors.map { it.id to it.name }, first)
            // Phase chips appear only for a project. From a service call the second field stays
            // empty.
            if (projectId != null) {
                Text(text = "Phase", style = MaterialTheme.typography.labelMedium)
                Choices(appState.project(projectId)?.phases.orEmpty().map { it.id to it.name }, second)
            }
            InputField("Shipping Address", third)
            InputField("Vendor Notes", fourth)
            InputField("Internal Notes", fifth)
            InputField("Line Description", sixth)
            InputField("Quantity", seventh, KeyboardType.Decimal)
            InputField("Unit Cost", eighth, KeyboardType.Decimal)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = {
                    scope.launch {
                        savePurchaseOrderDraft(appState, serviceCallId, projectId, onBack, first, second, third, fourth, fifth, sixth, seventh, eighth)
                    }
                }) { Text("Save Draft") }
                Button(onClick = {
                    scope.launch {
                        submitPurchaseOrder(appState, serviceCallId, projectId, onBack, first, second, third, fourth, fifth, sixth, seventh, eighth)
                    }
                }) { Text("Submit") }
            }
        }
        LiveFieldWorkflow.Closeout -> {
            InputField("Signer Name", first)
            InputField("Completion Notes", second)
            SaveButton("Complete Job") { appState.completeServiceCall(recordId, first.value, second.value) }
        }
        LiveFieldWorkflow.DailyLogs -> {
            InputField("Crew Count", first, KeyboardType.Number)
            InputField("Work Performed", second)
            InputField("Weather", third)
            InputField("Delays", fourth)
            InputField("Safety Notes", fifth)
            SaveButton("Save Daily Log") {
                // The crew count goes through toIntOrNull, so a blank or non-whole entry such as
                // "4.5" is saved as 0. The keyboard type is only a hint to the input method.
                appState.addDailyLog(recordId, first.value.toIntOrNull() ?: 0, second.value, third.value, fourth.value, fifth.value)
            }
        }
        LiveFieldWorkflow.PunchList -> {
            InputField("Description", first)
            InputField("Assignee", second)
            SaveButton("Add Punch Item") { appState.addPunchItem(recordId, first.value, second.value) }
        }
    }
}

@Composable
private fun WorkflowRecords(
    appState: AppState,
    workflow: LiveFieldWorkflow,
    serviceCallId: String?,
    projectId: String?,
) {
    // A non-null service call id selects the service-call queries. Otherwise the project id is
    // used. Both are never null here, because WorkflowRouteScreen returns early in that case.
    val byService = serviceCallId != null
    val id = serviceCallId ?: projectId.orEmpty()
    // Gives an abbreviated month, the day and a 12-hour time with an AM/PM marker. The month and
    // marker text follow the default locale.
    val timeFormat = DateTimeFormatter.ofPattern("MMM d, h:mm a")
    when (workflow) {
        LiveFieldWorkflow.Time ->
            (if (byService) appState.timeEntriesForServiceCall(id) else appState.timeEntriesForProject(id)).forEach {
                // The badge shows Billable or Non-Bill from each entry's flag. The detail joins
                // the start time and the notes with a bullet.
                RecordCard(it.durationMinutes.hoursString(), "${it.startTime.format(timeFormat)} • ${it.notes}", if (it.billable) "Billable" else "Non-Bill")
            }
        LiveFieldWorkflow.Materials ->
            (if (byService) appState.materialUsagesForServiceCall(id) else appState.materialUsagesForProject(id)).forEach {
                RecordCard(it.itemName, it.notes, "${it.quantity} ${it.unitLabel}")
            }
        LiveFieldWorkflow.Photos ->
            (if (byService) appState.photosForServiceCall(id) else appState.photosForProject(id)).forEach {
                RecordCard(it.title, "${it.capturedAt.format(timeFormat)} • ${it.notes}", it.category.label, it.category.tint)
            }
        LiveFieldWorkflow.Refrigerant ->
            appState.refrigerantLogsForServiceCall(id).forEach {
                RecordCard("${it.pounds} lb ${it.refrigerantType}", "${it.capturedAt.format(timeFormat)} • ${it.notes}", it.action.label, it.action.tint)
            }
        LiveFieldWorkflow.Expenses ->
            (if (byService) appState.expensesForServiceCall(id) else appState.expensesForProject(id)).forEach {
                // "%,.2f" uses the default locale with two decimals and grouping, so 1234.5 shows
                // as "$1,234.50" in an English locale. The first $ in "$${" is a literal dollar
                // sign.
                RecordCard("${it.vendorName} • $${"%,.2f".format(it.total)}", "${it.category} • ${it.notes}", it.status.label, it.status.tint)
            }
        LiveFieldWorkflow.PurchaseOrders ->
            (if (byService) appState.purchaseOrdersForServiceCall(id) else appState.purchaseOrdersForProject(id)).forEach {
                RecordCard("${it.poNumber} • ${it.vendorName}", "$${"%,.2f".format(it.total)} • ${it.contextLabel}", it.status.label, it.status.tint)
            }
        LiveFieldWorkflow.Closeout ->
            appState.serviceCall(id)?.let { RecordCard(it.customerName, it.lastUpdatedLabel, it.status.label, it.status.tint) }
        LiveFieldWorkflow.DailyLogs ->
            appState.dailyLogsForProject(id).forEach {
                RecordCard(
                    "${it.entryDate} • Crew of ${it.crewCount}",
                    "${it.workPerformed}\nWeather: ${it.weather} • Delays: ${it.delays} • Safety: ${it.safetyNotes}",
                )
            }
        LiveFieldWorkflow.PunchList ->
            appState.punchItemsForProject(id).forEach {
                RecordCard(it.description, it.assignee, it.status.label, it.status.tint)
            }
    }
}

@Composable
private fun InputField(
    label: String,
    state: MutableState<String>,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // keyboardType only chooses the soft keyboard. The field accepts any text and writes every
    // edit straight into the shared state.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}

/**
 * One chip per (value, label) option; the state holds the chosen value.
 */
@Composable
private fun Choices(
    options: List<Pair<String, String>>,
    state: MutableState<String>,
) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A chip shows as selected when the state equals its value. A state that matches no
        // option, such as an empty string, selects none.
        options.forEach { (value, label) ->
            FilterChip(
                selected = state.value == value,
                onClick = { state.value = value },
                label = { Text(label) },
            )
        }
    }
}

@Composable
private fun SaveButton(label: String, onClick: () -> Unit) {
    // Every workflow with a single action uses this full-width button. Purchase orders draw their
    // own pair of buttons instead.
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(label) }
}

/**
 * Draws one saved record. A badge passed without a tint, as for time and material entries, uses
 * FluxSlate.
 */
@Composable
private fun RecordCard(
    title: String,
    detail: String,
    badge: String? = null,
    tint: Color = FluxSlate,
) {
    FluxCard {
        // Top alignment keeps the badge level with the first line of a title that wraps.
        // weight(1f) gives the title whatever width the badge leaves.
        Row(verticalAlignment = Alignment.Top) {
            Text(text = title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            badge?.let { StatusBadge(label = it, tint = tint) }
        }
        Text(text = detail, color = FluxWarm, style = MaterialTheme.typography.bodySmall)
    }
}
