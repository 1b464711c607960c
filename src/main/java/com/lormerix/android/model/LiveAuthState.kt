/*
 * Sealed auth states, so a when over them needs no else branch; message and requiresAuthentication
 * are readable without casting.
 */
package com.lormerix.android.model

sealed interface LiveAuthState {
    val message: String?
    val requiresAuthentication: Boolean

    data object Checking : LiveAuthState {
        override val message: String? = null
        override val requiresAuthentication: Boolean = false
    }

    /**
     * Only state requiring authentication, and the only one whose message can be non-null.
     */
    data class SignedOut(override val message: String?) : LiveAuthState {
        override val requiresAuthentication: Boolean = true
    }

    data object Authenticated : LiveAuthState {
        override val message: String? = null
        override val requiresAuthentication: Boolean = false
    }
}
