/*
 * Builds navigation route strings by placing ids into slash-separated paths, matching placeholder
 * patterns such as the workflow one.
 */
package com.lormerix.android.ui

object FluxRoutes {
    const val Inbox = "inbox"
    const val WorkflowPattern = "workflow/{context}/{id}/{action}"

    fun serviceCall(id: String): String {
        return "serviceCall/$id"
    }

    fun project(id: String): String {
        return "project/$id"
    }

    /**
     * Arguments fill WorkflowPattern's {context}/{id}/{action} slots in that order, inserted as
     * given.
     */
    fun workflow(routeContext: String, recordId: String, action: String): String {
        return "workflow/$routeContext/$recordId/$action"
    }
}
