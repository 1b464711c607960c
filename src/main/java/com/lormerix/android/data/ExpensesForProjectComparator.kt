/*
 * Sorts expenses newest first, because incurredAt is compared with b before a, which reverses the
 * natural order.
 */
package com.lormerix.android.data

import com.lormerix.android.model.ExpenseRecord
import kotlin.comparisons.compareValues

private class ExpensesForProjectComparator : Comparator<ExpenseRecord> {
    override fun compare(a: ExpenseRecord, b: ExpenseRecord): Int =
        compareValues(b.incurredAt, a.incurredAt)
}
