/*
 * Fixed ARGB palette, each value fully opaque (alpha FF), which the theme's light and dark
 * Material color schemes draw from.
 */
package com.lormerix.android.ui.theme

import androidx.compose.ui.graphics.Color

val FluxNavy = Color(0xFF16283E)
val FluxSlate = Color(0xFF2E5F7F)
val FluxSky = Color(0xFF9DC3D8)
val FluxCream = Color(0xFFF3F6F8)
val FluxCard = Color(0xFFF8FBFD)
val FluxInk = Color(0xFF243649)
val FluxWarm = Color(0xFF6A7785)
val FluxLine = Color(0xFFD7E2EA)
val FluxSuccess = Color(0xFF2D8A57)
val FluxWarning = Color(0xFFE8862E)
val FluxError = Color(0xFFD12D2D)
