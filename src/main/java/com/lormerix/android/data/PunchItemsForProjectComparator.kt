/*
 * Orders a project's punch items newest first by comparing createdAt with b before a, so later
 * items come first.
 */
package com.lormerix.android.data

import com.lormerix.android.model.PunchItemRecord
import kotlin.comparisons.compareValues

private class PunchItemsForProjectComparator : Comparator<PunchItemRecord> {
    override fun compare(a: PunchItemRecord, b: PunchItemRecord): Int =
        compareValues(b.createdAt, a.createdAt)
}
