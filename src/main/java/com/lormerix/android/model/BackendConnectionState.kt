/*
 * Closed set of backend connection states, each giving a display title; only Live and Failed carry
 * data, and they keep it private.
 */
package com.lormerix.android.model

sealed interface BackendConnectionState {
    val title: String

    data object Preview : BackendConnectionState {
        override val title: String = "Preview Data"
    }

    data object Connecting : BackendConnectionState {
        override val title: String = "Connecting"
    }

    /**
     * The timestamp is only readable through the title.
     */
    data class Live(private val timestamp: String) : BackendConnectionState {
        override val title: String = "Live Backend • $timestamp"
    }

    data class Failed(private val message: String) : BackendConnectionState {
        override val title: String = "Backend Error • $message"
    }
}
