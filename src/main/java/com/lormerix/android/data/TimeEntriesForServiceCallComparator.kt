/*
 * Orders a service call's timesheet entries newest first, because startTime is compared with the
 * arguments swapped, so later starts come first.
 */
package com.lormerix.android.data

import com.lormerix.android.model.TimesheetEntry
import kotlin.comparisons.compareValues

private class TimeEntriesForServiceCallComparator : Comparator<TimesheetEntry> {
    override fun compare(a: TimesheetEntry, b: TimesheetEntry): Int =
        compareValues(b.startTime, a.startTime)
}
