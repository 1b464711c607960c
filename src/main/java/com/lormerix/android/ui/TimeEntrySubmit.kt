/*
 * Passes the time-entry form's current values to AppState as one entry.
 */
package com.lormerix.android.ui

import androidx.compose.runtime.MutableState
import com.lormerix.android.data.AppState

suspend fun submitTimeEntry(
  appState: AppState,
  context: String?,
  contextId: String?,
  hoursText: MutableState<String>,
  billable: MutableState<Boolean>,
  notes: MutableState<String>,
) {
  // contextId fills slot one for "service", slot two for "project", else neither; unparsable hours
  // become 0.0.
  appState.addTimeEntry(
    contextId.takeIf { context == "service" },
    contextId.takeIf { context == "project" },
    hoursText.value.toDoubleOrNull() ?: 0.0,
    billable.value,
    notes.value,
  )
}
