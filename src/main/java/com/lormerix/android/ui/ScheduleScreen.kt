/*
 * Builds the dispatch tab and TabListScreen, the lazy list that ProjectsScreen also uses. Each tab
 * passes a title, an optional empty message and a block that adds its records after the header.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormerix.android.components.EmptyStateCard
import com.lormerix.android.components.FluxSectionHeader
import com.lormerix.android.data.AppState
import com.lormerix.android.ui.theme.FluxWarm

/**
 * Every service call, earliest scheduled start first, each under its time window.
 */
@Composable
fun ScheduleScreen(
    appState: AppState,
    onOpenServiceCall: (String) -> Unit,
) {
    TabListScreen(
        title = "Dispatches",
        subtitle = "Every service call on the board, in scheduled order.",
        emptyMessage = "No dispatches scheduled.".takeIf { appState.serviceCalls.isEmpty() },
    ) {
        // sortedBy makes a sorted copy on every recomposition. It is stable, so calls with equal
        // starts keep AppState's order.
        items(
            items = appState.serviceCalls.sortedBy { it.scheduledStart },
            key = { it.id },
        ) { serviceCall ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each entry puts its window label above its DispatchCard, 6dp apart, inside a
                // single lazy item.
                Text(text = serviceCall.scheduledWindowLabel, color = FluxWarm, style = MaterialTheme.typography.labelMedium)
                DispatchCard(serviceCall = serviceCall, onClick = { onOpenServiceCall(serviceCall.id) })
            }
        }
    }
}

/**
 * A tab's list: its header, then the message when there is nothing to list, then the records.
 */
@Composable
internal fun TabListScreen(
    title: String,
    subtitle: String,
    emptyMessage: String?,
    records: LazyListScope.() -> Unit,
) {
    LazyColumn(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The header is the first lazy item, so it scrolls away with the records. Its 20dp top
        // padding is the only space above it, since the list has no vertical content padding.
        item {
            Column(modifier = Modifier.padding(top = 20.dp)) {
                FluxSectionHeader(eyebrow = "Field Ops", title = title, subtitle = subtitle)
            }
        }
        // records runs last, so the empty card, when a message is given, sits between the header
        // and any records.
        emptyMessage?.let { message -> item { EmptyStateCard(message) } }
        records()
    }
}
