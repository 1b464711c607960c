/*
 * Builds a purchase order draft from the current values of the form's mutable states, hands it to
 * AppState.createPurchaseOrder with submit set to false, then calls onBack. Each state is read
 * once at call time and none is changed, so the form keeps its values after saving.
 */
package com.lormerix.android.ui

import androidx.compose.runtime.MutableState
import com.lormerix.android.data.AppState
import com.lormerix.android.model.PurchaseOrderDraft
import com.lormerix.android.model.PurchaseOrderLineDraft

suspend fun savePurchaseOrderDraft(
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
    // Exactly one line item is sent; quantity or unit cost text that does not parse as a Double,
    // such as "abc", becomes 0.0 instead of failing.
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
        submit = false,
    )
    // Reached only if createPurchaseOrder returns without throwing, so a failed save leaves the
    // user on the form.
    onBack()
}
