/*
 * Groups the current user with vendor, service call and project lists.
 */
package com.lormerix.android.model

data class BootstrapPayload(
    val currentUser: FieldUser,
    val vendors: List<Vendor>,
    val serviceCalls: List<ServiceCall>,
    val projects: List<ProjectRecord>,
)
