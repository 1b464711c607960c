/*
 * Immutable snapshot of a project: customer, status, contract value, site, daily log summary, open
 * punch count and phases.
 */
package com.lormerix.android.model

data class ProjectRecord(
    val id: String,
    val name: String,
    val customerName: String,
    val status: ProjectStatus,
    val contractValue: Double,
    val siteAddress: String,
    val dailyLogSummary: String,
    val openPunchItems: Int,
    val phases: List<ProjectPhase>,
)
