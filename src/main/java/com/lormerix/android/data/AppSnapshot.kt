/*
 * Holds one read-only picture of the app's state: whether the live backend is used and its base
 * URL, the last login email and session cookies, and the current user. It also holds each record
 * list, the set of submitted weeks and the queued sync operations.
 */
package com.lormerix.android.data

import com.lormerix.android.model.DailyLogRecord
import com.lormerix.android.model.ExpenseRecord
import com.lormerix.android.model.FieldPhotoRecord
import com.lormerix.android.model.FieldUser
import com.lormerix.android.model.InboxItem
import com.lormerix.android.model.MaterialUsageRecord
import com.lormerix.android.model.ProjectRecord
import com.lormerix.android.model.PunchItemRecord
import com.lormerix.android.model.PurchaseOrderRecord
import com.lormerix.android.model.RefrigerantLogRecord
import com.lormerix.android.model.ServiceCall
import com.lormerix.android.model.TimesheetEntry
import com.lormerix.android.model.Vendor

/**
 * Every property is a val, so changing a field means making a new snapshot with copy(), and
 * equality compares all fields. submittedWeeks is a Set, so adding the same week twice keeps one
 * entry.
 */
data class AppSnapshot(
    val useLiveBackend: Boolean,
    val apiBaseUrl: String,
    val lastLoginEmail: String,
    val sessionCookies: List<SessionCookie>,
    val currentUser: FieldUser,
    val vendors: List<Vendor>,
    val serviceCalls: List<ServiceCall>,
    val projects: List<ProjectRecord>,
    val purchaseOrders: List<PurchaseOrderRecord>,
    val inboxItems: List<InboxItem>,
    val timesheetEntries: List<TimesheetEntry>,
    val materialUsages: List<MaterialUsageRecord>,
    val fieldPhotos: List<FieldPhotoRecord>,
    val refrigerantLogs: List<RefrigerantLogRecord>,
    val expenses: List<ExpenseRecord>,
    val dailyLogs: List<DailyLogRecord>,
    val punchItems: List<PunchItemRecord>,
    val submittedWeeks: Set<String>,
    val pendingSyncOperations: List<PendingSyncOperation>
)
