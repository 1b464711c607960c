/*
 * Lists the refrigerant actions, each with a display label and a Compose color tint.
 */
package com.lormerix.android.model

import androidx.compose.ui.graphics.Color

enum class RefrigerantAction(val label: String, val tint: Color) {
    Added("Added", Color(0xFF2D8A57)),
    Removed("Removed", Color(0xFFE8862E)),
    Recovered("Recovered", Color(0xFF4272A8))
}
