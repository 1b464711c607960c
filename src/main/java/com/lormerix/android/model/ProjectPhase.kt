/*
 * Immutable value for one project phase, tracking its foreman, cost code and integer percent
 * complete.
 */
package com.lormerix.android.model

data class ProjectPhase(
    val id: String,
    val name: String,
    val foreman: String,
    val percentComplete: Int,
    val costCode: String,
)
