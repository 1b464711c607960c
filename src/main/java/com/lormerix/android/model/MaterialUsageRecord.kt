/*
 * Holds one material usage entry, tied by an optional service call id or project id.
 */
package com.lormerix.android.model

data class MaterialUsageRecord(
    val id: String,
    val serviceCallId: String? = null,
    val projectId: String? = null,
    val itemName: String,
    val quantity: Double,
    val unitLabel: String,
    val contextLabel: String,
    val notes: String
)
