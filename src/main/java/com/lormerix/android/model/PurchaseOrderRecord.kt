/*
 * Holds a summary of one purchase order; serviceCallId, projectId and phaseId are nullable and
 * default to null.
 */
package com.lormerix.android.model

data class PurchaseOrderRecord(
    val id: String,
    val poNumber: String,
    val vendorName: String,
    val status: PurchaseOrderStatus,
    val total: Double,
    val contextLabel: String,
    val serviceCallId: String? = null,
    val projectId: String? = null,
    val phaseId: String? = null
)
