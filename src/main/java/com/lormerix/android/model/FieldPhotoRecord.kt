/*
 * Immutable photo metadata, optionally linked to a service call, a project, both or neither.
 */
package com.lormerix.android.model

import java.time.LocalDateTime

data class FieldPhotoRecord(
    val id: String,
    val serviceCallId: String? = null,
    val projectId: String? = null,
    val title: String,
    val category: PhotoCategory,
    val capturedAt: LocalDateTime,
    val notes: String
)
