/*
 * Enumerates punch item states, each pairing a display label with a distinct, fully opaque Compose
 * tint.
 */
package com.lormerix.android.model

import androidx.compose.ui.graphics.Color

enum class PunchItemStatus(val label: String, val tint: Color) {
    Open("Open", Color(0xFFD12D2D)),
    InProgress("In Progress", Color(0xFFE8862E)),
    Complete("Complete", Color(0xFF2D8A57)),
    Verified("Verified", Color(0xFF4272A8)),
}
