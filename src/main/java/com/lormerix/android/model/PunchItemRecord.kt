/*
 * Immutable punch item linked to its project by projectId; createdAt carries no time zone.
 */
package com.lormerix.android.model

import java.time.LocalDateTime

data class PunchItemRecord(
    val id: String,
    val projectId: String,
    val description: String,
    val assignee: String,
    val status: PunchItemStatus,
    val createdAt: LocalDateTime,
)
