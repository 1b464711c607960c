/*
 * Lists call priorities from Emergency down to Low, each with a display label and tint color.
 */
package com.lormerix.android.model

import androidx.compose.ui.graphics.Color

enum class Priority(val label: String, val tint: Color) {
    Emergency("Emergency", Color(0xFFD12D2D)),
    High("High", Color(0xFFE8862E)),
    Medium("Medium", Color(0xFF3E6B93)),
    Low("Low", Color(0xFF7B8794))
}
