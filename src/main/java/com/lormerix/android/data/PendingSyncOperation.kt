package com.lormerix.android.data

/**
 * payloadJson defaults to null, so an operation can be queued with no serialized body.
 * createdPurchaseOrderId is set by the sync step once Flux has created the order, so a retry after a
 * failed submit only submits it.
 */
data class PendingSyncOperation(
    val id: String,
    val kind: PendingSyncKind,
    val localRecordId: String,
    val submitAfterCreate: Boolean = false,
    val lastError: String? = null,
    val payloadJson: String? = null,
    var createdPurchaseOrderId: String? = null
)
