/*
 * Turns the codec's purchase order conversion into a (PurchaseOrderRecord) -> JSONObject function
 * value, letting callers pass it wherever such a mapping function is expected.
 */
package com.lormerix.android.data

import com.lormerix.android.model.PurchaseOrderRecord
import org.json.JSONObject

private class PurchaseOrderJsonFunction(
    private val codec: AppSnapshotJsonCodec
) : (PurchaseOrderRecord) -> JSONObject {
    override fun invoke(purchaseOrder: PurchaseOrderRecord): JSONObject =
        codec.purchaseOrderToJson(purchaseOrder)
}
