/*
 * User profile value; only email may be null.
 */
package com.lormerix.android.model

data class FieldUser(
    val id: String,
    val name: String,
    val email: String?,
    val role: String,
    val crewLabel: String
)
