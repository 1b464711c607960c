/*
 * Orders a service call's refrigerant logs newest first by comparing capturedAt with the arguments
 * swapped, so that the most recent capture leads.
 */
package com.lormerix.android.data

import com.lormerix.android.model.RefrigerantLogRecord
import kotlin.comparisons.compareValues

private class RefrigerantLogsForServiceCallComparator : Comparator<RefrigerantLogRecord> {
    override fun compare(a: RefrigerantLogRecord, b: RefrigerantLogRecord): Int =
        compareValues(b.capturedAt, a.capturedAt)
}
