/*
 * Orders service calls by scheduledStart ascending, so the earliest scheduled call comes first;
 * the arguments are not swapped.
 */
package com.lormerix.android.data

import com.lormerix.android.model.ServiceCall
import kotlin.comparisons.compareValues

private class ScheduledServiceCallComparator : Comparator<ServiceCall> {
    override fun compare(a: ServiceCall, b: ServiceCall): Int =
        compareValues(a.scheduledStart, b.scheduledStart)
}
