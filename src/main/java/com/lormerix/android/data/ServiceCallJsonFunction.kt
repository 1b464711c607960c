/*
 * Exposes the codec's service call conversion as a (ServiceCall) -> JSONObject function,
 * delegating each call directly to the codec.
 */
package com.lormerix.android.data

import com.lormerix.android.model.ServiceCall
import org.json.JSONObject

private class ServiceCallJsonFunction(
    private val codec: AppSnapshotJsonCodec
) : (ServiceCall) -> JSONObject {
    override fun invoke(serviceCall: ServiceCall): JSONObject =
        codec.serviceCallToJson(serviceCall)
}
