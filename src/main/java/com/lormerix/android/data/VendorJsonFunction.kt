/*
 * Wraps the codec's vendor conversion as a (Vendor) -> JSONObject function that delegates each
 * call to the codec.
 */
package com.lormerix.android.data

import com.lormerix.android.model.Vendor
import org.json.JSONObject

private class VendorJsonFunction(
    private val codec: AppSnapshotJsonCodec
) : (Vendor) -> JSONObject {
    override fun invoke(vendor: Vendor): JSONObject = codec.vendorToJson(vendor)
}
