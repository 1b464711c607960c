/*
 * Enumerates project lifecycle states, each pairing a display label with a fully opaque Compose
 * tint color.
 */
package com.lormerix.android.model

import androidx.compose.ui.graphics.Color

enum class ProjectStatus(val label: String, val tint: Color) {
    Planning("Planning", Color(0xFF7B8794)),
    Active("Active", Color(0xFF2D8A57)),
    OnHold("On Hold", Color(0xFFE8862E)),
    PunchList("Punch List", Color(0xFF4272A8)),
    /**
     * ClosedOut shares Planning's tint, so the color alone cannot tell these two states apart.
     */
    ClosedOut("Closed Out", Color(0xFF7B8794)),
}
