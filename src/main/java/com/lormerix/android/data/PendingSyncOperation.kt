package com.lormerix.android.data

/**
 * payloadJson defaults to null, so an operation can be queued with no serialized body.
 */
data class PendingSyncOperation(
    val id: String,
    val kind: PendingSyncKind,
    val localRecordId: String,
    val submitAfterCreate: Boolean = false,
    val lastError: String? = null,
    val payloadJson: String? = null
)
