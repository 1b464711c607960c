/*
 * Wraps the codec's inbox item conversion as a (InboxItem) -> JSONObject function, forwarding
 * every call unchanged.
 */
package com.lormerix.android.data

import com.lormerix.android.model.InboxItem
import org.json.JSONObject

private class InboxItemJsonFunction(
    private val codec: AppSnapshotJsonCodec
) : (InboxItem) -> JSONObject {
    override fun invoke(inboxItem: InboxItem): JSONObject = codec.inboxItemToJson(inboxItem)
}
