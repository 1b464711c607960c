/*
 * Fixed set of field workflows, each with a display title; declaration order sets ordinals and
 * entries order.
 */
package com.lormerix.android.model

enum class LiveFieldWorkflow(val title: String) {
    Time("Labor Time"),
    Materials("Materials"),
    Photos("Photos"),
    Refrigerant("Refrigerant"),
    Expenses("Expenses"),
    DailyLogs("Daily Logs"),
    PunchList("Punch List"),
    PurchaseOrders("Purchase Orders"),
    Closeout("Closeout")
}
