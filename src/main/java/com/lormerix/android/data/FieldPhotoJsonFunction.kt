/*
 * Adapts the snapshot codec's field photo conversion into a plain (FieldPhotoRecord) -> JSONObject
 * function value that forwards each call to the codec.
 */
package com.lormerix.android.data

import com.lormerix.android.model.FieldPhotoRecord
import org.json.JSONObject

private class FieldPhotoJsonFunction(
    private val codec: AppSnapshotJsonCodec
) : (FieldPhotoRecord) -> JSONObject {
    override fun invoke(photo: FieldPhotoRecord): JSONObject = codec.fieldPhotoToJson(photo)
}
