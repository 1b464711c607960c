/*
 * Persists the whole app snapshot as one JSON string in private shared preferences, encoding it
 * through AppSnapshotJsonCodec on save and decoding it on load.
 */
package com.lormerix.android.data

import android.content.Context

class LocalAppStorage(context: Context) {
    private val preferences =
        context.getSharedPreferences(
            PREFERENCES_NAME,
            Context.MODE_PRIVATE
        )

    fun loadSnapshot(): AppSnapshot? {
        val payload = preferences.getString(KEY_SNAPSHOT, null) ?: return null
        // A stored payload that fails to decode yields null, the same result as having no snapshot
        // at all.
        return runCatching {
            AppSnapshotJsonCodec.fromJson(payload)
        }.getOrNull()
    }

    fun saveSnapshot(snapshot: AppSnapshot) {
        preferences.edit()
            .putString(KEY_SNAPSHOT, AppSnapshotJsonCodec.toJson(snapshot))
            .apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "lormerix.android.storage"
        private const val KEY_SNAPSHOT = "app_snapshot"
    }
}
