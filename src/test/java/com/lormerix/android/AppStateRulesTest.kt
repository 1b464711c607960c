/*
 * Runs AppState against real local storage, saving a snapshot before building each AppState so
 * that construction restores it. The tests check how a week's entries group into days, what sync
 * state a restored queue yields, which purchase-order drafts and lines are kept, and that the
 * snapshot and a queued payload survive a JSON round trip.
 */
package com.lormerix.android

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lormerix.android.data.AppSnapshotJsonCodec
import com.lormerix.android.data.AppState
import com.lormerix.android.data.LocalAppStorage
import com.lormerix.android.data.PendingSyncKind
import com.lormerix.android.data.PendingSyncOperation
import com.lormerix.android.data.PendingSyncPayloadCodec
import com.lormerix.android.data.SessionCookie
import com.lormerix.android.model.PreviewFixtures
import com.lormerix.android.model.PurchaseOrderDraft
import com.lormerix.android.model.PurchaseOrderLineDraft
import com.lormerix.android.model.PurchaseOrderStatus
import com.lormerix.android.model.SyncState
import com.lormerix.android.model.TimesheetEntry
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The rules the jobs rest on: week grouping, the restored sync state, purchase-order lines and the
 * saved snapshot.
 */
@RunWith(AndroidJUnit4::class)
class AppStateRulesTest {
    /**
     * Both tests that read this storage save their own snapshot first, so neither depends on what
     * another test left behind.
     */
    private val storage = LocalAppStorage(ApplicationProvider.getApplicationContext())

    /**
     * Builds an entry tied to "svc-1" whose second time is start plus minutes.
     */
    private fun entry(id: String, start: LocalDateTime, minutes: Long, billable: Boolean = true) =
        TimesheetEntry(id, "svc-1", null, start, start.plusMinutes(minutes), billable, "Crescent Medical Plaza", "Work")

    @Test
    fun aWeekHoldsItsSevenDaysInOrderWithTheirTotals() {
        val monday = LocalDate.of(2026, 12, 7)
        // The entries are given out of order and include one on each side of the week, so the test
        // covers both filtering and sorting.
        storage.saveSnapshot(
            AppSnapshotJsonCodec.fromJson("{}").copy(
                timesheetEntries = listOf(
                    entry("sunday-late", monday.plusDays(6).atTime(22, 0), 90),
                    entry("next-monday", monday.plusDays(7).atTime(0, 0), 60),
                    entry("monday-late", monday.atTime(13, 0), 45, billable = false),
                    entry("monday-early", monday.atTime(7, 0), 240),
                    entry("last-sunday", monday.minusDays(1).atTime(23, 0), 30),
                ),
            ),
        )
        val days = AppState(storage = storage).groupedWeekEntries(monday)

        // Only days with entries appear, here the Monday and the Sunday. The previous Sunday and
        // the next Monday fall outside the week.
        assertEquals(listOf(monday, monday.plusDays(6)), days.map { it.date })
        // Monday's entries come back sorted by start, 7:00 before 13:00, though they were given
        // the other way round.
        assertEquals(listOf("monday-early", "monday-late"), days[0].entries.map { it.id })
        // Monday totals 240 + 45 = 285 minutes, counting the non-billable entry. Sunday keeps its
        // full 90 although that entry runs past midnight.
        assertEquals(listOf(285, 90), days.map { it.totalMinutes })
        assertEquals("Monday", days[0].dayLabel)
    }

    @Test
    fun aRestoredQueueOutranksTheConnectionOnlyInLiveMode() {
        val queue = List(2) { PendingSyncOperation("sync-$it", PendingSyncKind.TimeEntry, "time-$it") }
        val saved = AppSnapshotJsonCodec.fromJson("{}").copy(pendingSyncOperations = queue)

        // The same two-item queue is restored twice with only useLiveBackend changed. Live mode
        // reports AttentionNeeded(2), and preview mode reports Preview.
        storage.saveSnapshot(saved.copy(useLiveBackend = true))
        assertEquals(SyncState.AttentionNeeded(2), AppState(storage = storage).syncState)
        storage.saveSnapshot(saved.copy(useLiveBackend = false))
        assertEquals(SyncState.Preview, AppState(storage = storage).syncState)
    }

    @Test
    fun purchaseOrdersKeepOnlyUsableLinesAndNameTheirContext() = runBlocking {
        // Built without storage. The size check below relies on it starting with PreviewFixtures'
        // purchase orders.
        val appState = AppState()
        // The blank description, zero quantity and negative cost lines should be dropped. That
        // leaves 2 × 15.5 + 4.0 + 0.0 = 35.0, where keeping the credit line would give 33.0.
        val lines = listOf(
            PurchaseOrderLineDraft(description = "Float switch", quantity = 2.0, unitCost = 15.5),
            PurchaseOrderLineDraft(description = "Primer", quantity = 1.0, unitCost = 4.0),
            PurchaseOrderLineDraft(description = "Loaner gauge", quantity = 1.0, unitCost = 0.0),
            PurchaseOrderLineDraft(description = "  ", quantity = 5.0, unitCost = 3.0),
            PurchaseOrderLineDraft(description = "Nothing", quantity = 0.0, unitCost = 3.0),
            PurchaseOrderLineDraft(description = "Credit", quantity = 1.0, unitCost = -2.0),
        )
        val draft = PurchaseOrderDraft(
            vendorId = "vendor-2", projectId = "prj-1", phaseId = "phase-2",
            shippingAddress = "", vendorNotes = "", internalNotes = "", lineItems = lines,
        )
        // Only the first call should add an order: the second names an unknown vendor, and the
        // third keeps just the three unusable lines.
        appState.createPurchaseOrder(draft, submit = true)
        appState.createPurchaseOrder(draft.copy(vendorId = "vendor-404"), submit = false)
        appState.createPurchaseOrder(draft.copy(lineItems = lines.drop(3)), submit = false)

        // first() expects the new order at the head of the list.
        val order = appState.purchaseOrders.first()
        assertEquals(PreviewFixtures.purchaseOrders.size + 1, appState.purchaseOrders.size)
        assertEquals(35.0, order.total, 0.0)
        assertEquals(PurchaseOrderStatus.PendingApproval, order.status)
        // The context label joins the project name and the phase name with " / ".
        assertEquals("Lakeshore Tower Renovation / Mechanical Room Tie-In", order.contextLabel)
    }

    @Test
    fun theSnapshotAndAQueuedOrderSurviveTheirJson() {
        val draft = PurchaseOrderDraft(
            vendorId = "vendor-1", serviceCallId = "svc-1", shippingAddress = "Dock 4", vendorNotes = "Call ahead",
            internalNotes = "", lineItems = listOf(PurchaseOrderLineDraft(description = "Contactor", quantity = 1.0, unitCost = 38.0)),
        )
        // The draft must survive its own payload codec before it goes into a queued operation.
        val payload = PendingSyncPayloadCodec.purchaseOrderDraftToJson(draft)
        assertEquals(draft, PendingSyncPayloadCodec.purchaseOrderDraftFromJson(payload))

        // Every field the snapshot sets, including cookies, the queued payload and submitted
        // weeks, is checked by data-class equality after toJson and fromJson.
        val snapshot = AppSnapshotJsonCodec.fromJson("{}").copy(
            useLiveBackend = true,
            apiBaseUrl = "http://127.0.0.1:8787",
            lastLoginEmail = "jordan.reyes@fieldcrew.example",
            sessionCookies = listOf(SessionCookie("flux_session", "abc", "127.0.0.1", "/", httpOnly = true, persistedAtEpochMillis = 1L)),
            currentUser = PreviewFixtures.currentUser,
            vendors = PreviewFixtures.vendors,
            serviceCalls = PreviewFixtures.serviceCalls,
            projects = PreviewFixtures.projects,
            purchaseOrders = PreviewFixtures.purchaseOrders,
            inboxItems = PreviewFixtures.inboxItems,
            timesheetEntries = PreviewFixtures.timesheetEntries,
            materialUsages = PreviewFixtures.materialUsages,
            fieldPhotos = PreviewFixtures.fieldPhotos,
            refrigerantLogs = PreviewFixtures.refrigerantLogs,
            expenses = PreviewFixtures.expenses,
            dailyLogs = PreviewFixtures.dailyLogs,
            punchItems = PreviewFixtures.punchItems,
            submittedWeeks = setOf(PreviewFixtures.mondayThisWeek.toString()),
            pendingSyncOperations = listOf(
                PendingSyncOperation("sync-1", PendingSyncKind.PurchaseOrder, "po-9", true, "Connection refused", payload, "purchaseOrders-1a2b3c4d"),
            ),
        )
        assertEquals(snapshot, AppSnapshotJsonCodec.fromJson(AppSnapshotJsonCodec.toJson(snapshot)))
    }
}
