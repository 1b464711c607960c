/*
 * Fixed set of service call statuses, each pairing a display label with an opaque ARGB tint for
 * the UI.
 */
package com.lormerix.android.model

import androidx.compose.ui.graphics.Color

/**
 * Declaration order sets each ordinal and the compareTo order.
 */
enum class ServiceCallStatus(
    val label: String,
    val tint: Color,
) {
    Unassigned("Unassigned", Color(0xFF7B8794)),
    Scheduled("Scheduled", Color(0xFF4272A8)),
    EnRoute("En Route", Color(0xFFE8862E)),
    InProgress("In Progress", Color(0xFF2D8A57)),
    OnHold("On Hold", Color(0xFFCC9B2E)),
    Complete("Complete", Color(0xFF2F9D8F)),
    PendingReview("Pending Review", Color(0xFF6A52C5)),
    Invoiced("Invoiced", Color(0xFF2B8BB7)),
    Cancelled("Cancelled", Color(0xFFD12D2D)),
}
