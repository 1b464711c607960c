/*
 * Holds an unsubmitted purchase order for one vendor, with shipping address, notes and line items.
 */
package com.lormerix.android.model

data class PurchaseOrderDraft(
    val vendorId: String,
    val serviceCallId: String? = null,
    val projectId: String? = null,
    val phaseId: String? = null,
    val shippingAddress: String,
    val vendorNotes: String,
    val internalNotes: String,
    val lineItems: List<PurchaseOrderLineDraft>,
)
