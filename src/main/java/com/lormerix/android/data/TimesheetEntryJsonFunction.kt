/*
 * Adapts the codec's timesheet entry conversion into a (TimesheetEntry) -> JSONObject function
 * value that forwards every call to the codec.
 */
package com.lormerix.android.data

import com.lormerix.android.model.TimesheetEntry
import org.json.JSONObject

private class TimesheetEntryJsonFunction(
    private val codec: AppSnapshotJsonCodec
) : (TimesheetEntry) -> JSONObject {
    override fun invoke(entry: TimesheetEntry): JSONObject =
        codec.timesheetEntryToJson(entry)
}
