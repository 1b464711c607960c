/*
 * Shows AppState's inbox items as cards in a scrolling list, each with its title, detail and
 * timestamp label. The top bar's back arrow calls onBack.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormerix.android.components.EmptyStateCard
import com.lormerix.android.components.FluxCard
import com.lormerix.android.data.AppState
import com.lormerix.android.ui.theme.FluxWarm

/**
 * The inbox, newest first as AppState prepends them; back returns to More.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InboxScreen(
    appState: AppState,
    onBack: () -> Unit,
) {
    // The Scaffold's inner padding is applied before the 20dp side margin, so the list starts
    // below the top bar. contentPadding leaves 12dp above the first card and below the last while
    // still letting them scroll.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Inbox & Alerts") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The empty card depends on hasInboxItems, not on inboxItems itself. The items call
            // below adds one card per entry either way.
            if (!appState.hasInboxItems) {
                item { EmptyStateCard("Nothing in the inbox.") }
            }
            // The ids are lazy-list keys, so each must be unique, because Compose rejects a
            // repeated key. The keys also let a card keep its place when new items are prepended.
            items(items = appState.inboxItems, key = { it.id }) { inboxItem ->
                FluxCard {
                    Text(text = inboxItem.title, style = MaterialTheme.typography.titleMedium)
                    Text(text = inboxItem.detail, style = MaterialTheme.typography.bodyMedium)
                    Text(text = inboxItem.timestampLabel, color = FluxWarm, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
