/*
 * Immutable expense entry; serviceCallId and projectId both default to null, so either, both or
 * neither may be set.
 */
package com.lormerix.android.model

import java.time.LocalDateTime

data class ExpenseRecord(
    val id: String,
    val serviceCallId: String? = null,
    val projectId: String? = null,
    val vendorName: String,
    val total: Double,
    val category: String,
    val notes: String,
    val incurredAt: LocalDateTime,
    val status: ExpenseStatus,
    val contextLabel: String
)
