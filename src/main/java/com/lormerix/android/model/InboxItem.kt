/*
 * Inbox entry with its timestamp stored as display text.
 */
package com.lormerix.android.model

data class InboxItem(
    val id: String,
    val title: String,
    val detail: String,
    val timestampLabel: String
)
