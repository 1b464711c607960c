/*
 * Wraps the codec's material usage conversion as a (MaterialUsageRecord) -> JSONObject function
 * value that forwards each call to the codec unchanged.
 */
package com.lormerix.android.data

import com.lormerix.android.model.MaterialUsageRecord
import org.json.JSONObject

private class MaterialUsageJsonFunction(
    private val codec: AppSnapshotJsonCodec
) : (MaterialUsageRecord) -> JSONObject {
    override fun invoke(usage: MaterialUsageRecord): JSONObject =
        codec.materialUsageToJson(usage)
}
