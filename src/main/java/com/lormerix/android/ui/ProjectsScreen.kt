package com.lormerix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormerix.android.components.EmptyStateCard
import com.lormerix.android.components.FluxSectionHeader
import com.lormerix.android.data.AppState

/**
 * Every project, in the order AppState holds them.
 */
@Composable
fun ProjectsScreen(
    appState: AppState,
    onOpenProject: (String) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Column(modifier = Modifier.padding(top = 20.dp)) {
                FluxSectionHeader(
                    eyebrow = "Field Ops",
                    title = "Projects",
                    subtitle = "Jobsites, phases, and punch for the crew.",
                )
            }
        }
        if (appState.projects.isEmpty()) {
            item { EmptyStateCard("No projects assigned.") }
        }
        items(items = appState.projects, key = { it.id }) { project ->
            ProjectCard(project = project, onClick = { onOpenProject(project.id) })
        }
    }
}
