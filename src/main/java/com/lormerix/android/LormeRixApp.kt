/*
 * Builds the app's root Compose UI. One AppState, backed by local storage, is created for the
 * application context and bootstrapped once. A gate then shows a blank background, the sign-in
 * screen or the main shell. The shell pairs a bottom bar built from RootTab entries with a
 * NavHost, and the tab routes, inbox, detail routes and workflow route all share that one
 * AppState. Record ids reach the detail screens through route arguments, and workflow navigation
 * tags each request with a "service" or "project" context string.
 */
package com.lormerix.android

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.lormerix.android.components.ScreenBackground
import com.lormerix.android.data.AppState
import com.lormerix.android.data.LocalAppStorage
import com.lormerix.android.ui.AuthScreen
import com.lormerix.android.ui.FluxRoutes
import com.lormerix.android.ui.HomeScreen
import com.lormerix.android.ui.MoreScreen
import com.lormerix.android.ui.ProjectDetailScreen
import com.lormerix.android.ui.ProjectsScreen
import com.lormerix.android.ui.ScheduleScreen
import com.lormerix.android.ui.ServiceCallDetailScreen
import com.lormerix.android.ui.TimesheetScreen
import com.lormerix.android.ui.InboxScreen
import com.lormerix.android.ui.WorkflowRouteScreen

@Composable
fun LormeRixApp() {
    // The application context is used so that the storage and state held below are not tied to a
    // single Activity instance.
    val context = LocalContext.current.applicationContext
    // Keyed on the context, so the same AppState is kept across recompositions and is rebuilt only
    // if that context changes. Plain remember does not carry it through a configuration change.
    val appState = remember(context) { AppState(storage = LocalAppStorage(context)) }

    // Keyed on the AppState, so bootstrapIfNeeded runs once for each new state instance. It runs
    // in a coroutine that is cancelled if this composable leaves composition.
    LaunchedEffect(appState) {
        appState.bootstrapIfNeeded()
    }

    when {
        // This check comes first so that, while access is still unresolved, only the empty
        // background shows, never the sign-in screen or the shell. When useLiveBackend is false,
        // both live checks are skipped.
        appState.useLiveBackend && !appState.hasResolvedInitialAccessState -> {
            ScreenBackground {}
        }
        appState.useLiveBackend && appState.liveAuthState.requiresAuthentication -> {
            AuthScreen(appState = appState)
        }
        else -> {
            // Reached when the live backend is off, or when access is resolved and no
            // authentication is required.
            MainShell(appState = appState)
        }
    }
}

@Composable
private fun MainShell(appState: AppState) {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // destination.route holds the registered pattern, such as "serviceCall/{id}", not the
    // filled-in path, so tab selection below compares patterns.
    val currentRoute = navBackStackEntry?.destination?.route

    Scaffold(
        bottomBar = {
            NavigationBar {
                RootTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = currentRoute == tab.route,
                        onClick = {
                            navController.navigate(tab.route) {
                                // Tab switches clear everything above the start destination and
                                // save it. For example, with Projects then project/7 on the stack,
                                // tapping Schedule saves that stack. Tapping Projects again
                                // restores project/7 through restoreState. launchSingleTop stops a
                                // reselected tab from stacking a second copy.
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = { Icon(tab.icon, contentDescription = tab.label) },
                        label = { Text(tab.label) },
                    )
                }
            }
        },
    ) { innerPadding ->
        ScreenBackground(modifier = Modifier.padding(innerPadding)) {
            // Home is the start destination, so it is also the popUpTo target used by the tab bar.
            NavHost(navController = navController, startDestination = RootTab.Home.route) {
                composable(RootTab.Home.route) {
                    HomeScreen(
                        appState = appState,
                        onOpenServiceCall = { id -> navController.navigate(FluxRoutes.serviceCall(id)) },
                        onOpenProject = { id -> navController.navigate(FluxRoutes.project(id)) },
                    )
                }
                composable(RootTab.Schedule.route) {
                    ScheduleScreen(appState = appState, onOpenServiceCall = { id -> navController.navigate(FluxRoutes.serviceCall(id)) })
                }
                composable(RootTab.Projects.route) {
                    ProjectsScreen(appState = appState, onOpenProject = { id -> navController.navigate(FluxRoutes.project(id)) })
                }
                composable(RootTab.Timesheet.route) {
                    TimesheetScreen(appState = appState)
                }
                composable(RootTab.More.route) {
                    // The inbox is pushed on top of the More tab rather than being a tab, so
                    // navigateUp from it returns to More.
                    MoreScreen(appState = appState, onOpenInbox = {
                        navController.navigate(FluxRoutes.Inbox)
                    })
                }
                composable(FluxRoutes.Inbox) {
                    InboxScreen(appState = appState, onBack = { navController.navigateUp() })
                }
                // A missing id becomes "" through orEmpty, and that empty string is passed to the
                // screen unchanged.
                composable("serviceCall/{id}") { backStackEntry ->
                    val id = backStackEntry.arguments?.getString("id").orEmpty()
                    ServiceCallDetailScreen(
                        appState = appState,
                        serviceCallId = id,
                        onBack = { navController.navigateUp() },
                        onOpenWorkflow = { workflow, serviceCallId ->
                            navController.navigate(
                                FluxRoutes.workflow(
                                    routeContext = "service",
                                    recordId = serviceCallId,
                                    action = workflow,
                                ),
                            )
                        },
                    )
                }
                composable("project/{id}") { backStackEntry ->
                    val id = backStackEntry.arguments?.getString("id").orEmpty()
                    ProjectDetailScreen(
                        appState = appState,
                        projectId = id,
                        onBack = { navController.navigateUp() },
                        onOpenWorkflow = { workflow, projectId ->
                            navController.navigate(
                                FluxRoutes.workflow(
                                    routeContext = "project",
                                    recordId = projectId,
                                    action = workflow,
                                ),
                            )
                        },
                    )
                }
                // WorkflowPattern must declare "context", "id" and "action" placeholders matching
                // the keys read below. Any key it lacks reads as "".
                composable(FluxRoutes.WorkflowPattern) { backStackEntry ->
                    val routeContext = backStackEntry.arguments?.getString("context").orEmpty()
                    val recordId = backStackEntry.arguments?.getString("id").orEmpty()
                    val action = backStackEntry.arguments?.getString("action").orEmpty()
                    WorkflowRouteScreen(
                        appState = appState,
                        routeContext = routeContext,
                        recordId = recordId,
                        action = action,
                        onBack = { navController.navigateUp() },
                    )
                }
            }
        }
    }
}
