/*
 * Fixed expense states, each pairing a display label with a fully opaque tint given as 0xAARRGGBB.
 */
package com.lormerix.android.model

import androidx.compose.ui.graphics.Color

enum class ExpenseStatus(val label: String, val tint: Color) {
    Draft("Draft", Color(0xFF7B8794)),
    PendingApproval("Pending Approval", Color(0xFFE8862E)),
    Approved("Approved", Color(0xFF2D8A57)),
    Rejected("Rejected", Color(0xFFD12D2D))
}
