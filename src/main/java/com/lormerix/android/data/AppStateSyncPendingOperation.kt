/*
 * Routes one queued sync operation to the AppState handler for its kind. Four kinds pass only the
 * local record id, while purchase orders receive the whole operation.
 */
package com.lormerix.android.data

internal fun AppState.syncPendingOperation(operation: PendingSyncOperation) {
    when (operation.kind) {
        PendingSyncKind.TimeEntry -> syncPendingTimeEntry(operation.localRecordId)
        PendingSyncKind.MaterialEntry -> syncPendingMaterialEntry(operation.localRecordId)
        PendingSyncKind.RefrigerantLog -> syncPendingRefrigerantLog(operation.localRecordId)
        PendingSyncKind.Expense -> syncPendingExpense(operation.localRecordId)
        PendingSyncKind.PurchaseOrder -> syncPendingPurchaseOrder(operation)
    }
}
