/*
 * Exposes the codec's project conversion as a (ProjectRecord) -> JSONObject function that simply
 * delegates each call to the codec.
 */
package com.lormerix.android.data

import com.lormerix.android.model.ProjectRecord
import org.json.JSONObject

private class ProjectJsonFunction(
    private val codec: AppSnapshotJsonCodec
) : (ProjectRecord) -> JSONObject {
    override fun invoke(project: ProjectRecord): JSONObject = codec.projectToJson(project)
}
