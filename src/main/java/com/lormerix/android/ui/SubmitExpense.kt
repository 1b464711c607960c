/*
 * Records an expense against a service call or a project by reading the form states and making one
 * AppState.addExpense call.
 */
package com.lormerix.android.ui

import androidx.compose.runtime.MutableState
import com.lormerix.android.data.AppState

suspend fun submitExpense(
    appState: AppState,
    context: String,
    contextId: String,
    vendorName: MutableState<String>,
    amountText: MutableState<String>,
    category: MutableState<String>,
    notes: MutableState<String>,
) {
    // Only the exact strings "service" or "project" attach contextId; any other context sends both
    // ids as null. Amount text that fails to parse becomes 0.0.
    appState.addExpense(
        serviceCallId = if (context == "service") contextId else null,
        projectId = if (context == "project") contextId else null,
        vendorName = vendorName.value,
        amount = amountText.value.toDoubleOrNull() ?: 0.0,
        category = category.value,
        notes = notes.value,
    )
}
