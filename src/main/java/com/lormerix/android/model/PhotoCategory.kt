/*
 * Fixed set of photo categories, each pairing a display label with a Compose tint color.
 */
package com.lormerix.android.model

import androidx.compose.ui.graphics.Color

enum class PhotoCategory(val label: String, val tint: Color) {
    Progress("Progress", Color(0xFF4272A8)),
    BeforeAfter("Before / After", Color(0xFF2D8A57)),
    Delivery("Delivery", Color(0xFFE8862E)),
    Issue("Issue", Color(0xFFD12D2D))
}
