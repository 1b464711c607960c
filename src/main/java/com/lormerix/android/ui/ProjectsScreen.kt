/*
 * Lists the projects through TabListScreen, one ProjectCard each. Tapping a card opens that
 * project by its id.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import com.lormerix.android.data.AppState

/**
 * Every project, in the order AppState holds them.
 */
@Composable
fun ProjectsScreen(
    appState: AppState,
    onOpenProject: (String) -> Unit,
) {
    TabListScreen(
        title = "Projects",
        subtitle = "Jobsites, phases, and punch for the crew.",
        emptyMessage = "No projects assigned.".takeIf { appState.projects.isEmpty() },
    ) {
        items(items = appState.projects, key = { it.id }) { project ->
            ProjectCard(project = project, onClick = { onOpenProject(project.id) })
        }
    }
}
