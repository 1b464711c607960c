/*
 * Lists the purchase order statuses, each pairing a display label with a Compose color built from
 * an ARGB value.
 */
package com.lormerix.android.model

import androidx.compose.ui.graphics.Color

enum class PurchaseOrderStatus(val label: String, val tint: Color) {
    Draft("Draft", Color(0xFF7B8794)),
    PendingApproval("Pending Approval", Color(0xFFE8862E)),
    Approved("Approved", Color(0xFF2D8A57)),
    Issued("Issued", Color(0xFF4272A8))
}
