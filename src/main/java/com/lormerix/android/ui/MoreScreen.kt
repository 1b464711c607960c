/*
 * Builds a scrollable settings screen from one shared AppState. The first card summarizes the
 * inbox and sync state, the second shows the current user's profile, and the third holds the
 * backend controls. The switch and the URL field assign AppState properties directly on every
 * change, while the two buttons launch the suspend calls applyBackendSettings and signOut on a
 * scope owned by this composable. The private LabelValue helper lays out each profile row.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormerix.android.components.ActionRow
import com.lormerix.android.components.DividerLine
import com.lormerix.android.components.FluxCard
import com.lormerix.android.components.FluxSectionHeader
import com.lormerix.android.components.ScreenBackground
import com.lormerix.android.data.AppState
import com.lormerix.android.ui.theme.FluxWarm
import kotlinx.coroutines.launch

@Composable
fun MoreScreen(
    appState: AppState,
    onOpenInbox: () -> Unit
) {
    // This scope belongs to this composable's place in the composition, so coroutines started from
    // the button handlers below are cancelled when MoreScreen leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    ScreenBackground {
        // verticalScroll comes before padding, so the 20dp padding sits inside the scrolled
        // content and scrolls with it rather than staying fixed at the edges.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            FluxSectionHeader(
                eyebrow = "Flux Core",
                title = "More",
                subtitle = "Crew profile, preferences, and backend controls for the Android client."
            )

            FluxCard {
                Text(text = "Field Center", style = MaterialTheme.typography.titleMedium)
                // Only this row takes clicks, and it hands navigation to the caller through
                // onOpenInbox. The subtitle is built from the list size, so three items read "3
                // items waiting".
                ActionRow(
                    modifier = Modifier.clickable(onClick = onOpenInbox),
                    title = "Inbox & Alerts",
                    subtitle = "${appState.inboxItems.size} items waiting"
                )
                DividerLine()
                // This row has no click handler and only shows the title of the current sync
                // state.
                ActionRow(
                    title = "Offline Queue",
                    subtitle = appState.syncState.title
                )
            }

            FluxCard {
                Text(text = "Crew", style = MaterialTheme.typography.titleMedium)
                LabelValue(label = "Name", value = appState.currentUser.name)
                DividerLine()
                // Email is the one nullable profile field; a null value is shown as the "Not
                // available" placeholder instead of an empty row.
                LabelValue(label = "Email", value = appState.currentUser.email ?: "Not available")
                DividerLine()
                LabelValue(label = "Role", value = appState.currentUser.role)
                DividerLine()
                LabelValue(label = "Assigned Crew", value = appState.currentUser.crewLabel)
            }

            FluxCard {
                Text(text = "Backend", style = MaterialTheme.typography.titleMedium)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(text = "Use live Flux backend", style = MaterialTheme.typography.bodyLarge)
                        Text(
                            text = "Switch to live auth and top-level mobile sync for dispatches and projects.",
                            style = MaterialTheme.typography.bodySmall,
                            color = FluxWarm
                        )
                    }
                    // The Switch shows whatever useLiveBackend holds, and its handler assigns the
                    // new value straight back to that property. It only moves if that assignment
                    // triggers recomposition; the button label below is read from the same
                    // property.
                    Switch(
                        checked = appState.useLiveBackend,
                        onCheckedChange = { appState.useLiveBackend = it }
                    )
                }
                // Each keystroke assigns the full text to apiBaseUrl. singleLine keeps the Enter
                // key from adding a line break to the URL.
                OutlinedTextField(
                    value = appState.apiBaseUrl,
                    onValueChange = { appState.apiBaseUrl = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("API Base URL") },
                    singleLine = true
                )
                Text(
                    text = appState.backendConnectionState.title,
                    style = MaterialTheme.typography.titleSmall
                )
                // A message is shown only when it is non-null and not blank, so both "" and "   "
                // show nothing.
                appState.liveAuthState.message?.takeIf { it.isNotBlank() }?.let { msg ->
                    Text(
                        text = msg,
                        style = MaterialTheme.typography.bodySmall,
                        color = FluxWarm
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both modes run applyBackendSettings; only the label chosen from
                    // useLiveBackend differs.
                    Button(
                        onClick = { coroutineScope.launch { appState.applyBackendSettings() } }
                    ) {
                        Text(if (appState.useLiveBackend) "Connect & Sync" else "Use Preview")
                    }
                    // Forget Session appears only when live mode is on and the auth state does not
                    // require authentication. Turning the switch off hides it, even while a
                    // session exists.
                    if (appState.useLiveBackend && !appState.liveAuthState.requiresAuthentication) {
                        Button(
                            onClick = { coroutineScope.launch { appState.signOut() } }
                        ) {
                            Text("Forget Session")
                        }
                    }
                }
            }

            FluxCard {
                Text(text = "Beta Scope", style = MaterialTheme.typography.titleMedium)
                Text(
                    text = "This Android pass now focuses on Today, Projects, Dispatches, and a live crew-scoped mobile view against the backend.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = FluxWarm
                )
            }
        }
    }
}

/**
 * Places the label at the start and the value at the end of a full-width row, with the label in
 * the smaller warm style.
 */
@Composable
private fun LabelValue(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = label, style = MaterialTheme.typography.bodySmall, color = FluxWarm)
        Text(text = value, style = MaterialTheme.typography.bodyMedium)
    }
}
