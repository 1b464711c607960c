/*
 * Submits a purchase order built from the form's mutable states through
 * AppState.createPurchaseOrder, then goes back through onBack. The draft it builds matches
 * savePurchaseOrderDraft field for field, so a change to the draft made in only one of the two
 * functions would make saved and submitted orders differ.
 */
package com.lormerix.android.ui

import androidx.compose.runtime.MutableState
import com.lormerix.android.data.AppState
import com.lormerix.android.model.PurchaseOrderDraft
import com.lormerix.android.model.PurchaseOrderLineDraft

/**
 * Both ids pass through unchecked, so either, both or neither may be null; vendor and phase ids
 * are sent even when empty.
 */
suspend fun submitPurchaseOrder(
    appState: AppState,
    serviceCallId: String?,
    projectId: String?,
    onBack: () -> Unit,
    selectedVendorId: MutableState<String>,
    selectedPhaseId: MutableState<String>,
    shippingAddress: MutableState<String>,
    vendorNotes: MutableState<String>,
    internalNotes: MutableState<String>,
    lineDescription: MutableState<String>,
    quantityText: MutableState<String>,
    unitCostText: MutableState<String>,
) {
    // Same draft as savePurchaseOrderDraft but sent with submit = true. Always exactly
    // one line item; quantity or unit cost text that fails to parse is sent as 0.0.
    appState.createPurchaseOrder(
        draft = PurchaseOrderDraft(
            vendorId = selectedVendorId.value,
            serviceCallId = serviceCallId,
            projectId = projectId,
            phaseId = selectedPhaseId.value,
            shippingAddress = shippingAddress.value,
            vendorNotes = vendorNotes.value,
            internalNotes = internalNotes.value,
            lineItems = listOf(
                PurchaseOrderLineDraft(
                    description = lineDescription.value,
                    quantity = quantityText.value.toDoubleOrNull() ?: 0.0,
                    unitCost = unitCostText.value.toDoubleOrNull() ?: 0.0,
                ),
            ),
        ),
        submit = true,
    )
    // Runs only when createPurchaseOrder returns without throwing.
    onBack()
}
