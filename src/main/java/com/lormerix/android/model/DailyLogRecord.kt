/*
 * One project's log for a date: crew count and free-text work, weather, delay and safety notes.
 */
package com.lormerix.android.model

import java.time.LocalDate

data class DailyLogRecord(
    val id: String,
    val projectId: String,
    val entryDate: LocalDate,
    val crewCount: Int,
    val workPerformed: String,
    val weather: String,
    val delays: String,
    val safetyNotes: String,
)
