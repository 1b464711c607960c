/*
 * Holds one refrigerant log entry, linked to a service call by serviceCallId, with capturedAt as a
 * LocalDateTime that carries no time zone.
 */
package com.lormerix.android.model

import java.time.LocalDateTime

data class RefrigerantLogRecord(
    val id: String,
    val serviceCallId: String,
    val action: RefrigerantAction,
    val refrigerantType: String,
    val pounds: Double,
    val capturedAt: LocalDateTime,
    val notes: String
)
