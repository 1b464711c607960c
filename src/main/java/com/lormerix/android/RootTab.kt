/*
 * Defines a fixed set of five top-level tabs. Each tab pairs a navigation route string with its
 * on-screen label and a rounded Material icon.
 */
package com.lormerix.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Internal, so the app shell (LormeRixApp) can build its bottom navigation from these tabs.
 */
internal enum class RootTab(
    val route: String,
    val label: String,
    val icon: ImageVector
) {
    Home("home", "Home", Icons.Rounded.Home),
    /**
     * The Schedule tab shows the label Dispatches while its route stays "schedule", so the enum
     * name and the visible text differ.
     */
    Schedule("schedule", "Dispatches", Icons.Rounded.CalendarMonth),
    Projects("projects", "Projects", Icons.Rounded.Folder),
    Timesheet("timesheet", "Timesheet", Icons.Rounded.Checklist),
    More("more", "More", Icons.Rounded.MoreHoriz)
}
