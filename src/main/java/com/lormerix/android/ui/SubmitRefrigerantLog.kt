/*
 * Logs a refrigerant action for a service call through one AppState.addRefrigerantLog call, using
 * the form's current values.
 */
package com.lormerix.android.ui

import androidx.compose.runtime.MutableState
import com.lormerix.android.data.AppState

suspend fun submitRefrigerantLog(
    appState: AppState,
    contextId: String,
    action: MutableState<String>,
    refrigerantType: MutableState<String>,
    poundsText: MutableState<String>,
    notes: MutableState<String>,
) {
    // contextId is always sent as the service call id; pounds text that fails to parse, such as
    // "abc", is sent as 0.0.
    appState.addRefrigerantLog(
        serviceCallId = contextId,
        actionLabel = action.value,
        refrigerantType = refrigerantType.value,
        pounds = poundsText.value.toDoubleOrNull() ?: 0.0,
        notes = notes.value,
    )
}
