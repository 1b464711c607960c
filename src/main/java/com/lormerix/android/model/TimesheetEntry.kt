/*
 * One logged span of work, optionally tied to a service call or project.
 */
package com.lormerix.android.model

import java.time.Duration
import java.time.LocalDateTime

data class TimesheetEntry(
    val id: String,
    val serviceCallId: String? = null,
    val projectId: String? = null,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime,
    val billable: Boolean,
    val contextLabel: String,
    val notes: String,
) {
    /**
     * Truncates to whole minutes, so 9:00 to 10:30 gives 90, and an end before the start gives a
     * negative count.
     */
    val durationMinutes: Int
        get() = Duration.between(startTime, endTime).toMinutes().toInt()
}
