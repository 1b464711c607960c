/*
 * A cookie's name, value and attributes with its save time; maxAgeSeconds defaults to -1.
 */
package com.lormerix.android.data

data class SessionCookie(
    val name: String,
    val value: String,
    val domain: String? = null,
    val path: String? = null,
    val secure: Boolean = false,
    val httpOnly: Boolean = false,
    val maxAgeSeconds: Long = -1L,
    val persistedAtEpochMillis: Long
)
