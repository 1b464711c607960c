/*
 * Turns a purchase order draft into a JSON string and back. purchaseOrderDraftFromJson reads the
 * same keys that purchaseOrderDraftToJson writes, and toLineDrafts rebuilds the line items.
 * Reading is lenient: missing keys become empty strings, nulls or zeros instead of errors, though
 * text that is not a JSON object still throws JSONException from the JSONObject constructor.
 */
package com.lormerix.android.data

import com.lormerix.android.model.PurchaseOrderDraft
import com.lormerix.android.model.PurchaseOrderLineDraft
import org.json.JSONArray
import org.json.JSONObject

internal object PendingSyncPayloadCodec {
    /**
     * org.json's put drops a key whose value is null, so a draft with no serviceCallId is written
     * without that key.
     */
    fun purchaseOrderDraftToJson(draft: PurchaseOrderDraft): String =
        JSONObject()
            .put("vendorId", draft.vendorId)
            .put("serviceCallId", draft.serviceCallId)
            .put("projectId", draft.projectId)
            .put("phaseId", draft.phaseId)
            .put("shippingAddress", draft.shippingAddress)
            .put("vendorNotes", draft.vendorNotes)
            .put("internalNotes", draft.internalNotes)
            .put(
                "lineItems",
                JSONArray().apply {
                    draft.lineItems.forEach { line ->
                        put(
                            JSONObject()
                                .put("id", line.id)
                                .put("description", line.description)
                                .put("quantity", line.quantity)
                                .put("unitCost", line.unitCost)
                        )
                    }
                }
            )
            .toString()

    fun purchaseOrderDraftFromJson(payloadJson: String): PurchaseOrderDraft {
        val root = JSONObject(payloadJson)
        // A missing or blank id reads back as null, so a null serviceCallId survives the round
        // trip; vendorId and the text fields become empty strings instead.
        return PurchaseOrderDraft(
            vendorId = root.optString("vendorId"),
            serviceCallId = root.optString("serviceCallId").ifBlank { null },
            projectId = root.optString("projectId").ifBlank { null },
            phaseId = root.optString("phaseId").ifBlank { null },
            shippingAddress = root.optString("shippingAddress"),
            vendorNotes = root.optString("vendorNotes"),
            internalNotes = root.optString("internalNotes"),
            lineItems = root.optJSONArray("lineItems").toLineDrafts()
        )
    }

    /**
     * A null array, from an absent or non-array lineItems key, yields an empty list.
     */
    private fun JSONArray?.toLineDrafts(): List<PurchaseOrderLineDraft> {
        if (this == null) return emptyList()
        return buildList {
            for (index in 0 until length()) {
                // An element that is not an object still produces a line, e.g. [5] gives one line
                // with empty id and description and 0.0 quantity and cost.
                val item = optJSONObject(index) ?: JSONObject()
                add(
                    PurchaseOrderLineDraft(
                        id = item.optString("id"),
                        description = item.optString("description"),
                        quantity = item.optDouble("quantity", 0.0),
                        unitCost = item.optDouble("unitCost", 0.0)
                    )
                )
            }
        }
    }
}
