/*
 * Groups timesheet entries under one date and derives, once at construction, its id, total minutes
 * and display labels.
 */
package com.lormerix.android.model

import java.time.LocalDate
import java.time.format.DateTimeFormatter

data class DayGroup(
    val date: LocalDate,
    val entries: List<TimesheetEntry>,
) {
    val id: String = date.toString()
    val totalMinutes: Int = entries.sumOf { it.durationMinutes }
    /**
     * Turns MONDAY into Monday.
     */
    val dayLabel: String = date.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }
    val dateLabel: String = date.format(DateTimeFormatter.ofPattern("MMM d"))
}
