/*
 * Orders a service call's photos newest first, since capturedAt is compared with the arguments
 * swapped, putting later captures earlier.
 */
package com.lormerix.android.data

import com.lormerix.android.model.FieldPhotoRecord
import kotlin.comparisons.compareValues

private class PhotosForServiceCallComparator : Comparator<FieldPhotoRecord> {
    override fun compare(a: FieldPhotoRecord, b: FieldPhotoRecord): Int =
        compareValues(b.capturedAt, a.capturedAt)
}
