/*
 * Lists the record kinds a queued sync operation can carry, each with its own handler.
 */
package com.lormerix.android.data

enum class PendingSyncKind {
    TimeEntry,
    MaterialEntry,
    RefrigerantLog,
    Expense,
    PurchaseOrder
}
