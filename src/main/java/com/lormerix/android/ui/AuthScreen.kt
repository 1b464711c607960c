/*
 * Collects an API base URL, an email and a password, and hands them to AppState to sign in. It can
 * also switch the app back to preview data. The URL is written into AppState on every keystroke,
 * while the email and password stay in this screen's own state until Sign In passes them on.
 * Errors come back through AppState and appear under the fields.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.lormerix.android.components.FluxCard
import com.lormerix.android.components.FluxSectionHeader
import com.lormerix.android.components.ScreenBackground
import com.lormerix.android.data.AppState
import com.lormerix.android.ui.theme.FluxError
import kotlinx.coroutines.launch

/**
 * Live-mode sign-in. AppState checks the fields and reports through liveAuthState.message; the
 * API URL is the same setting More edits.
 */
@Composable
fun AuthScreen(appState: AppState) {
    // This scope belongs to the composition, so a sign-in still running is cancelled if the screen
    // leaves it.
    val coroutineScope = rememberCoroutineScope()
    // Seeded once from the last login email. remember has no key, so a later change to that value
    // does not reach a field already shown.
    var email by remember { mutableStateOf(appState.lastLoginEmail) }
    // The password starts empty each time the screen is built and is never read back from
    // AppState.
    var password by remember { mutableStateOf("") }

    ScreenBackground {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            FluxSectionHeader(
                eyebrow = "Flux Core",
                title = "Connect to Flux",
                subtitle = "Connect this Android field client to your Flux account.",
            )
            FluxCard {
                OutlinedTextField(
                    value = appState.apiBaseUrl,
                    onValueChange = { appState.apiBaseUrl = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("API Base URL") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Email") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Password") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                // A null message and a blank one both show nothing, so an empty string cannot
                // leave a blank error line.
                appState.liveAuthState.message?.takeIf { it.isNotBlank() }?.let { message ->
                    Text(text = message, color = FluxError, style = MaterialTheme.typography.bodySmall)
                }
                // signIn runs in the screen's scope with the email and password as they are at the
                // moment of the tap.
                Button(
                    onClick = { coroutineScope.launch { appState.signIn(email, password) } },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Sign In")
                }
                // The flag is set before applyBackendSettings is launched, so that call already
                // sees preview mode.
                TextButton(
                    onClick = {
                        appState.useLiveBackend = false
                        coroutineScope.launch { appState.applyBackendSettings() }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Use Preview Data")
                }
            }
        }
    }
}
