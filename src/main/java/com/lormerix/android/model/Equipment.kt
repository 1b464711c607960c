/*
 * A piece of equipment with an id, label and detail text.
 */
package com.lormerix.android.model

data class Equipment(
    val id: String,
    val label: String,
    val detail: String,
)
