/*
 * Sealed set of sync states, each giving a title, subtitle and tint for a status display. Preview
 * and Synced are singletons with fixed text, while Syncing and AttentionNeeded carry a pending
 * count that shows only in the subtitle.
 */
package com.lormerix.android.model

import androidx.compose.ui.graphics.Color

sealed interface SyncState {
    val title: String
    val subtitle: String
    val tint: Color

    data object Preview : SyncState {
        override val title: String = "Preview Data"
        override val subtitle: String = "Using fixture data while the mobile client is not connected to the live backend."
        override val tint: Color = Color(0xFF4272A8)
    }

    data object Synced : SyncState {
        override val title: String = "Synced"
        override val subtitle: String = "Field data is current with the latest successful refresh."
        override val tint: Color = Color(0xFF2D8A57)
    }

    /**
     * The count is private but still part of equals. Syncing(3) reads "preparing 3 updates", and
     * zero or negative counts are shown unchanged.
     */
    data class Syncing(
        private val pendingCount: Int,
    ) : SyncState {
        override val title: String = "Syncing"
        override val subtitle: String = "Checking Flux and preparing $pendingCount updates."
        override val tint: Color = Color(0xFFE8862E)
    }

    data class AttentionNeeded(
        private val pendingCount: Int,
    ) : SyncState {
        override val title: String = "Attention Needed"
        override val subtitle: String = "Flux needs attention before $pendingCount mobile updates can sync cleanly."
        override val tint: Color = Color(0xFFD12D2D)
    }
}
