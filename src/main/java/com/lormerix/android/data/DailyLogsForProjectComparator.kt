/*
 * Orders daily logs newest first by comparing entryDate with the arguments swapped, so later dates
 * sort earlier.
 */
package com.lormerix.android.data

import com.lormerix.android.model.DailyLogRecord
import kotlin.comparisons.compareValues

private class DailyLogsForProjectComparator : Comparator<DailyLogRecord> {
    override fun compare(a: DailyLogRecord, b: DailyLogRecord): Int =
        compareValues(b.entryDate, a.entryDate)
}
