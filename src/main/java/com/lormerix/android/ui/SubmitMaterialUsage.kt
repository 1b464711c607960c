/*
 * Records material usage for a service call or project from the form's current state values
 * through one AppState.addMaterialUsage call.
 */
package com.lormerix.android.ui

import androidx.compose.runtime.MutableState
import com.lormerix.android.data.AppState

suspend fun submitMaterialUsage(
    appState: AppState,
    context: String,
    contextId: String,
    itemName: MutableState<String>,
    quantityText: MutableState<String>,
    unitLabel: MutableState<String>,
    notes: MutableState<String>,
) {
    // contextId becomes serviceCallId for "service", projectId for "project", and neither
    // otherwise; quantity text such as "abc" is sent as 0.0.
    appState.addMaterialUsage(
        serviceCallId = if (context == "service") contextId else null,
        projectId = if (context == "project") contextId else null,
        itemName = itemName.value,
        quantity = quantityText.value.toDoubleOrNull() ?: 0.0,
        unitLabel = unitLabel.value,
        notes = notes.value,
    )
}
