/*
 * Holds one editable purchase order line; every new draft gets a random UUID string as its id.
 */
package com.lormerix.android.model

import java.util.UUID

data class PurchaseOrderLineDraft(
    val id: String = UUID.randomUUID().toString(),
    val description: String = "",
    val quantity: Double = 1.0,
    val unitCost: Double = 0.0
)
