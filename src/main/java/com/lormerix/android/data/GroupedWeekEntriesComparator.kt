/*
 * Orders timesheet entries oldest first by startTime in natural ascending order, unlike the
 * reversed per-project comparators.
 */
package com.lormerix.android.data

import com.lormerix.android.model.TimesheetEntry
import kotlin.comparisons.compareValues

private class GroupedWeekEntriesComparator : Comparator<TimesheetEntry> {
    override fun compare(a: TimesheetEntry, b: TimesheetEntry): Int =
        compareValues(a.startTime, b.startTime)
}
