package com.lormerix.android.model

/**
 * A vendor record. The purchase-order form stores the id and shows the name.
 */
data class Vendor(
    val id: String,
    val name: String,
)
