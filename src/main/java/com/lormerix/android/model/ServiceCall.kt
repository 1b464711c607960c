/*
 * Immutable record of one field service call, holding its people and place, schedule,
 * classification, notes and equipment. It also derives a time-only window label for display.
 */
package com.lormerix.android.model

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

data class ServiceCall(
    val id: String,
    val customerName: String,
    val locationName: String,
    val address: String,
    val scheduledStart: LocalDateTime,
    val scheduledEnd: LocalDateTime,
    val type: ServiceCallType,
    val priority: Priority,
    val status: ServiceCallStatus,
    val scopeSummary: String,
    val dispatchNote: String,
    val lastUpdatedLabel: String,
    val equipment: List<Equipment>,
) {
    /**
     * Recomputed on each read and drops the date, so 9:05 to 11:30 prints "9:05 AM - 11:30 AM"
     * even when the end falls on another day.
     */
    val scheduledWindowLabel: String
        get() = "${scheduledStart.format(timeFormatter)} - ${scheduledEnd.format(timeFormatter)}"

    companion object {
        private val timeFormatter = DateTimeFormatter.ofPattern("h:mm a")
    }
}
