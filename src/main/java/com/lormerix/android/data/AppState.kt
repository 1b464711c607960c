/*
 * Keeps the whole in-memory state of the Android field client as Compose state. It is seeded from
 * a stored snapshot, or from preview fixtures when there is none, and a new snapshot is written
 * after most changes. In live mode it restores or creates a Flux session through the API client,
 * loads a bootstrap payload, and sends locally created time, material, refrigerant, expense and
 * purchase-order records through a queue of pending operations that a mutex-guarded pass drains.
 * Each add method stores the record locally, queues it, persists, and then tries a sync pass. In
 * preview mode the same methods change only local lists and queue nothing.
 */
package com.lormerix.android.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.lormerix.android.model.BackendConnectionState
import com.lormerix.android.model.BootstrapPayload
import com.lormerix.android.model.DailyLogRecord
import com.lormerix.android.model.DayGroup
import com.lormerix.android.model.ExpenseRecord
import com.lormerix.android.model.ExpenseStatus
import com.lormerix.android.model.FieldPhotoRecord
import com.lormerix.android.model.FieldUser
import com.lormerix.android.model.InboxItem
import com.lormerix.android.model.LiveAuthState
import com.lormerix.android.model.LiveFieldWorkflow
import com.lormerix.android.model.MaterialUsageRecord
import com.lormerix.android.model.PhotoCategory
import com.lormerix.android.model.PreviewFixtures
import com.lormerix.android.model.ProjectPhase
import com.lormerix.android.model.ProjectRecord
import com.lormerix.android.model.ProjectStatus
import com.lormerix.android.model.PunchItemRecord
import com.lormerix.android.model.PunchItemStatus
import com.lormerix.android.model.PurchaseOrderDraft
import com.lormerix.android.model.PurchaseOrderRecord
import com.lormerix.android.model.PurchaseOrderStatus
import com.lormerix.android.model.RefrigerantAction
import com.lormerix.android.model.RefrigerantLogRecord
import com.lormerix.android.model.ServiceCall
import com.lormerix.android.model.ServiceCallStatus
import com.lormerix.android.model.SyncState
import com.lormerix.android.model.TimesheetEntry
import com.lormerix.android.model.Vendor
import java.io.IOException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Both collaborators can be left out. Without storage nothing is loaded or saved, and every list
 * starts from the preview fixtures.
 */
class AppState(
    private val apiClient: FluxApiClient = FluxApiClient(),
    private val storage: LocalAppStorage? = null,
) {
    /**
     * Set before any suspend work in bootstrapIfNeeded, so a second call made while the first is
     * still suspended returns at once.
     */
    private var hasBootstrapped = false
    /**
     * Read once, at construction; every initial value below falls back to a fixture or default
     * when this is null or lacks the field.
     */
    private val snapshot = storage?.loadSnapshot()

    /**
     * Each list is replaced as a whole rather than changed in place, because reassigning a
     * mutableStateOf value is what makes Compose readers recompose; writes go only through this
     * class.
     */
    var currentUser by mutableStateOf(snapshot?.currentUser ?: PreviewFixtures.currentUser)
        private set

    var vendors by mutableStateOf(snapshot?.vendors ?: PreviewFixtures.vendors)
        private set

    /**
     * Starting sync state from the snapshot alone: preview gives Preview, a live snapshot with 2
     * queued operations gives AttentionNeeded(2), and a live one with an empty queue shows
     * Syncing(1) until applyBackendSettings settles it.
     */
    var syncState by mutableStateOf(
        when {
            snapshot?.useLiveBackend != true -> SyncState.Preview
            snapshot?.pendingSyncOperations.orEmpty().isNotEmpty() -> SyncState.AttentionNeeded(snapshot?.pendingSyncOperations.orEmpty().size)
            else -> SyncState.Syncing(1)
        },
    )
        private set

    /**
     * Both are publicly settable; nothing happens on assignment, and applyBackendSettings acts on
     * whatever values they hold when it is called.
     */
    var useLiveBackend by mutableStateOf(snapshot?.useLiveBackend ?: false)
    var apiBaseUrl by mutableStateOf(snapshot?.apiBaseUrl ?: DEFAULT_API_BASE_URL)
    /**
     * A live snapshot starts as Connecting and Checking, so the UI waits for applyBackendSettings
     * instead of showing stale access.
     */
    var backendConnectionState by mutableStateOf(
        if (snapshot?.useLiveBackend == true) {
            BackendConnectionState.Connecting
        } else {
            BackendConnectionState.Preview
        },
    )
        private set
    var liveAuthState by mutableStateOf(
        if (snapshot?.useLiveBackend == true) {
            LiveAuthState.Checking
        } else {
            LiveAuthState.Authenticated
        },
    )
        private set
    /**
     * False only for a live snapshot, until applyBackendSettings, signIn or signOut reaches a
     * final connection outcome.
     */
    var hasResolvedInitialAccessState by mutableStateOf(snapshot?.useLiveBackend != true)
        private set
    var lastLoginEmail by mutableStateOf(snapshot?.lastLoginEmail ?: "")
        private set
    /**
     * Copied from the API client in persistState and handed back to it in applyBackendSettings,
     * which lets a restart reuse the session without a password.
     */
    private var sessionCookies by mutableStateOf(snapshot?.sessionCookies ?: emptyList<SessionCookie>())

    var serviceCalls by mutableStateOf(snapshot?.serviceCalls ?: PreviewFixtures.serviceCalls)
        private set

    var projects by mutableStateOf(snapshot?.projects ?: PreviewFixtures.projects)
        private set

    var purchaseOrders by mutableStateOf(snapshot?.purchaseOrders ?: PreviewFixtures.purchaseOrders)
        private set

    var inboxItems by mutableStateOf(snapshot?.inboxItems ?: PreviewFixtures.inboxItems)
        private set

    var timesheetEntries by mutableStateOf(snapshot?.timesheetEntries ?: PreviewFixtures.timesheetEntries)
        private set

    var materialUsages by mutableStateOf(snapshot?.materialUsages ?: PreviewFixtures.materialUsages)
        private set

    var fieldPhotos by mutableStateOf(snapshot?.fieldPhotos ?: PreviewFixtures.fieldPhotos)
        private set

    var refrigerantLogs by mutableStateOf(snapshot?.refrigerantLogs ?: PreviewFixtures.refrigerantLogs)
        private set

    var expenses by mutableStateOf(snapshot?.expenses ?: PreviewFixtures.expenses)
        private set

    var dailyLogs by mutableStateOf(snapshot?.dailyLogs ?: PreviewFixtures.dailyLogs)
        private set

    var punchItems by mutableStateOf(snapshot?.punchItems ?: PreviewFixtures.punchItems)
        private set

    var submittedWeeks by mutableStateOf(snapshot?.submittedWeeks ?: emptySet())
        private set

    /**
     * Operations are kept in the order they were queued, and a pass sends them in that order;
     * failed ones stay here with their error until a later pass succeeds.
     */
    var pendingSyncOperations by mutableStateOf(snapshot?.pendingSyncOperations ?: emptyList())
        private set

    // First call that has not ended yet; falls back to the earliest scheduled call.
    val nextDispatch: ServiceCall?
        get() {
            val now = LocalDateTime.now()
            return serviceCalls.sortedBy { it.scheduledStart }.firstOrNull { !it.scheduledEnd.isBefore(now) }
                ?: serviceCalls.minByOrNull { it.scheduledStart }
        }

    /**
     * Every status except ClosedOut counts as active.
     */
    val activeProjects: List<ProjectRecord>
        get() = projects.filter { it.status != ProjectStatus.ClosedOut }

    val hasInboxItems: Boolean
        get() = inboxItems.isNotEmpty()

    /**
     * Runs only once per instance. Live mode hands off to applyBackendSettings, while preview mode
     * settles all access state at once and persists.
     */
    suspend fun bootstrapIfNeeded() {
        if (hasBootstrapped) {
            return
        }

        hasBootstrapped = true
        if (useLiveBackend) {
            applyBackendSettings()
            return
        }

        backendConnectionState = BackendConnectionState.Preview
        liveAuthState = LiveAuthState.Authenticated
        hasResolvedInitialAccessState = true
        refreshSyncState()
        persistState()
    }

    /**
     * Moves the client into the mode and URL currently set. Preview reloads fixtures. A blank URL
     * fails at once. Live mode first tries the saved session and, if that fails, pings the health
     * endpoint to tell a refused session apart from an unreachable server.
     */
    suspend fun applyBackendSettings() {
        if (!useLiveBackend) {
            // Leaving live mode discards server data and queued operations, and preview fixtures
            // replace them.
            resetToPreviewData()
            backendConnectionState = BackendConnectionState.Preview
            liveAuthState = LiveAuthState.Authenticated
            hasResolvedInitialAccessState = true
            refreshSyncState()
            persistState()
            return
        }

        if (apiBaseUrl.isBlank()) {
            backendConnectionState = BackendConnectionState.Failed("Enter a valid Flux API URL.")
            liveAuthState = LiveAuthState.SignedOut("Enter a valid Flux API URL first.")
            hasResolvedInitialAccessState = true
            refreshSyncState()
            persistState()
            return
        }

        backendConnectionState = BackendConnectionState.Connecting
        // Example: 4 queued operations show Syncing(4), and an empty queue shows Syncing(1).
        syncState = SyncState.Syncing(maxOf(1, pendingSyncOperations.size))
        hasResolvedInitialAccessState = false
        if (sessionCookies.isNotEmpty()) {
            // The stored cookies must be loaded into the client before fetchBootstrap, or the
            // request would go out without the session.
            apiClient.restoreSessionCookies(apiBaseUrl, sessionCookies)
            runCatching { apiClient.fetchBootstrap(apiBaseUrl) }
                .onSuccess { bootstrap ->
                    applyAuthenticatedBootstrap(
                        bootstrap = bootstrap,
                        connectionTitle = "Android field session restored",
                        connectionDetail = "Dispatches, projects, and queued Android work resumed without signing in again.",
                    )
                    // onSuccess is inline, so this return leaves applyBackendSettings itself and
                    // skips the health ping below.
                    return
                }
                .onFailure { error ->
                    // Flux out of reach keeps the session for the next connect; a refused one is dropped.
                    if (error is IOException) return@onFailure
                    // Any other failure drops the session in the client and here, and the health
                    // ping below then decides what message to show.
                    apiClient.clearSession()
                    sessionCookies = emptyList()
                }
        }

        // The ping runs after a refused session, an IOException, or when there were no cookies. On
        // success the server is reachable but no session is accepted, so the user is asked to sign
        // in; on failure the error message is shown.
        runCatching { apiClient.pingHealth(apiBaseUrl) }
            .onSuccess {
                liveAuthState = LiveAuthState.SignedOut(
                    "Sign in to connect this Android field client to Flux.",
                )
                backendConnectionState = BackendConnectionState.Failed("Sign in required")
                hasResolvedInitialAccessState = true
                refreshSyncState()
                persistState()
            }
            .onFailure { error ->
                liveAuthState = LiveAuthState.SignedOut(error.message ?: "Unable to reach Flux.")
                backendConnectionState = BackendConnectionState.Failed(error.message ?: "Unable to reach Flux.")
                hasResolvedInitialAccessState = true
                refreshSyncState()
                persistState()
            }
    }

    /**
     * Returns true only when both the sign-in request and the bootstrap fetch succeed; the reason
     * for any failure is left in liveAuthState and backendConnectionState.
     */
    suspend fun signIn(email: String, password: String): Boolean {
        val normalizedEmail = email.trim().lowercase()
        val normalizedPassword = password.trim()

        if (apiBaseUrl.isBlank()) {
            liveAuthState = LiveAuthState.SignedOut("Enter a valid Flux API URL first.")
            return false
        }

        if (normalizedEmail.isBlank() || normalizedPassword.isBlank()) {
            liveAuthState = LiveAuthState.SignedOut("Enter your email and password to continue.")
            return false
        }

        backendConnectionState = BackendConnectionState.Connecting
        liveAuthState = LiveAuthState.Checking
        // Example: an empty queue shows Syncing(3), and 5 queued operations show Syncing(5).
        syncState = SyncState.Syncing(maxOf(3, pendingSyncOperations.size))
        hasResolvedInitialAccessState = false
        // Sign-in and bootstrap share one runCatching, so a failing bootstrap after an accepted
        // sign-in counts as a failed sign-in.
        return runCatching {
            apiClient.signIn(apiBaseUrl, normalizedEmail, normalizedPassword)
            apiClient.fetchBootstrap(apiBaseUrl)
        }.onSuccess { bootstrap ->
            lastLoginEmail = normalizedEmail
            applyAuthenticatedBootstrap(
                bootstrap = bootstrap,
                connectionTitle = "Android field client connected",
                connectionDetail = "Dispatch, projects, and queued Android field writes are now connected to Flux.",
            )
        }.onFailure { error ->
            backendConnectionState = BackendConnectionState.Failed(error.message ?: "Sign in failed")
            liveAuthState = LiveAuthState.SignedOut(error.message ?: "Sign in failed")
            hasResolvedInitialAccessState = true
            refreshSyncState()
            persistState()
        }.isSuccess
    }

    /**
     * The remote sign-out is attempted but its failure is ignored, and the local session is
     * cleared either way, so a device without network can still sign out.
     */
    suspend fun signOut() {
        if (useLiveBackend && apiBaseUrl.isNotBlank()) {
            runCatching {
                apiClient.signOut(apiBaseUrl)
            }
            apiClient.clearSession()
            sessionCookies = emptyList()
        }

        // Server data and the queue are replaced by fixtures. In live mode submittedWeeks is kept,
        // because resetToPreviewData clears it only when preview mode is on.
        resetToPreviewData()
        if (useLiveBackend) {
            liveAuthState = LiveAuthState.SignedOut("Signed out. Sign in to reconnect to Flux.")
            backendConnectionState = BackendConnectionState.Failed("Sign in required")
        } else {
            liveAuthState = LiveAuthState.Authenticated
            backendConnectionState = BackendConnectionState.Preview
        }
        hasResolvedInitialAccessState = true
        refreshSyncState()
        persistState()
    }

    /**
     * Marks the week locally and returns true in every case. No sync operation is queued, and
     * persistence happens through prependInboxItem.
     */
    suspend fun submitTimesheet(weekStart: LocalDate): Boolean {
        // Weeks are keyed by LocalDate.toString, the ISO yyyy-MM-dd form, which is the same key
        // isWeekSubmitted looks up.
        submittedWeeks = submittedWeeks + weekStart.toString()
        prependInboxItem(
            title = "Timesheet submitted",
            detail = "Week of ${formattedWeek(weekStart)} is ready for office review.",
        )
        refreshSyncState()
        return true
    }

    /**
     * Lookups return the first match by id, so with duplicate ids the earliest entry in the list
     * wins; an unknown id gives null.
     */
    fun serviceCall(id: String): ServiceCall? = serviceCalls.firstOrNull { it.id == id }

    fun project(id: String): ProjectRecord? = projects.firstOrNull { it.id == id }

    fun vendor(id: String): Vendor? = vendors.firstOrNull { it.id == id }

    /**
     * Null when the project is unknown; otherwise the first phase whose id equals phaseId.
     */
    fun projectPhase(projectId: String, phaseId: String?): ProjectPhase? {
        return project(projectId)?.phases?.firstOrNull { it.id == phaseId }
    }

    fun purchaseOrdersForServiceCall(serviceCallId: String): List<PurchaseOrderRecord> =
        purchaseOrders.filter { it.serviceCallId == serviceCallId }

    fun purchaseOrdersForProject(projectId: String): List<PurchaseOrderRecord> =
        purchaseOrders.filter { it.projectId == projectId }

    /**
     * The per-record lists filter by one owner id and most sort newest first, so the most recent
     * entry comes first on detail screens.
     */
    fun timeEntriesForServiceCall(serviceCallId: String): List<TimesheetEntry> =
        timesheetEntries
            .filter { it.serviceCallId == serviceCallId }
            .sortedByDescending { it.startTime }

    fun timeEntriesForProject(projectId: String): List<TimesheetEntry> =
        timesheetEntries
            .filter { it.projectId == projectId }
            .sortedByDescending { it.startTime }

    fun materialUsagesForServiceCall(serviceCallId: String): List<MaterialUsageRecord> =
        materialUsages.filter { it.serviceCallId == serviceCallId }

    fun materialUsagesForProject(projectId: String): List<MaterialUsageRecord> =
        materialUsages.filter { it.projectId == projectId }

    fun photosForServiceCall(serviceCallId: String): List<FieldPhotoRecord> =
        fieldPhotos
            .filter { it.serviceCallId == serviceCallId }
            .sortedByDescending { it.capturedAt }

    fun photosForProject(projectId: String): List<FieldPhotoRecord> =
        fieldPhotos
            .filter { it.projectId == projectId }
            .sortedByDescending { it.capturedAt }

    fun refrigerantLogsForServiceCall(serviceCallId: String): List<RefrigerantLogRecord> =
        refrigerantLogs
            .filter { it.serviceCallId == serviceCallId }
            .sortedByDescending { it.capturedAt }

    fun expensesForServiceCall(serviceCallId: String): List<ExpenseRecord> =
        expenses
            .filter { it.serviceCallId == serviceCallId }
            .sortedByDescending { it.incurredAt }

    fun expensesForProject(projectId: String): List<ExpenseRecord> =
        expenses
            .filter { it.projectId == projectId }
            .sortedByDescending { it.incurredAt }

    fun dailyLogsForProject(projectId: String): List<DailyLogRecord> =
        dailyLogs
            .filter { it.projectId == projectId }
            .sortedByDescending { it.entryDate }

    fun punchItemsForProject(projectId: String): List<PunchItemRecord> =
        punchItems
            .filter { it.projectId == projectId }
            .sortedByDescending { it.createdAt }

    /**
     * Null in preview mode. For a workflow that has no sync kind, the notice says entries stay on
     * the device; otherwise it counts queued operations of that workflow's kinds, e.g. 2 queued
     * TimeEntry operations for a workflow titled "Time" give "2 time update(s) are queued…".
     */
    fun workflowNotice(workflow: LiveFieldWorkflow): String? {
        if (!useLiveBackend) {
            return null
        }

        val supportedKinds = supportedSyncKinds(workflow)
        if (supportedKinds.isEmpty()) {
            return "${workflow.title} entries created from Android are still local-only until backend sync support is added."
        }

        val pendingCount = pendingSyncOperations.count { operation -> operation.kind in supportedKinds }
        return if (pendingCount > 0) {
            "$pendingCount ${workflow.title.lowercase()} update(s) are queued on this device and will retry after Flux reconnects."
        } else {
            "${workflow.title} entries created from Android will sync to Flux immediately when signed in, and queue safely on-device if that write fails."
        }
    }

    /**
     * Keeps entries whose start date lies in the seven days from weekStart to weekStart plus 6,
     * both ends included. It groups them by start date, orders the days ascending and the entries
     * in each day by start time, and leaves out days with no entries.
     */
    fun groupedWeekEntries(weekStart: LocalDate): List<DayGroup> {
        val weekEnd = weekStart.plusDays(6)
        return timesheetEntries
            .filter { entry ->
                val day = entry.startTime.toLocalDate()
                !day.isBefore(weekStart) && !day.isAfter(weekEnd)
            }
            .groupBy { it.startTime.toLocalDate() }
            .toSortedMap()
            .map { (date, entries) -> DayGroup(date, entries.sortedBy { it.startTime }) }
    }

    fun formattedWeek(weekStart: LocalDate): String {
        // Pattern "MMM d" with the default locale gives a short month name and day number, and the
        // label joins the first and seventh day with " - ".
        val formatter = DateTimeFormatter.ofPattern("MMM d")
        return "${weekStart.format(formatter)} - ${weekStart.plusDays(6).format(formatter)}"
    }

    fun isWeekSubmitted(weekStart: LocalDate): Boolean = submittedWeeks.contains(weekStart.toString())

    /**
     * An unknown id returns without touching the list or the inbox. The change is local only, with
     * no sync operation queued.
     */
    fun updateServiceCallStatus(serviceCallId: String, status: ServiceCallStatus) {
        val call = serviceCall(serviceCallId) ?: return
        serviceCalls = serviceCalls.map { existing ->
            if (existing.id == serviceCallId) {
                existing.copy(
                    status = status,
                    lastUpdatedLabel = "Updated just now from Android",
                )
            } else {
                existing
            }
        }
        prependInboxItem(
            title = "${call.customerName} marked ${status.label}",
            detail = "Dispatch state was updated from the Android field client.",
        )
    }

    /**
     * A blank summary after trimming is ignored. The call is matched by id while mapping, and the
     * inbox item is added whether or not an id matched.
     */
    fun updateWorkDescription(serviceCallId: String, scopeSummary: String) {
        val normalized = scopeSummary.trim()
        if (normalized.isBlank()) {
            return
        }

        serviceCalls = serviceCalls.map { existing ->
            if (existing.id == serviceCallId) {
                existing.copy(
                    scopeSummary = normalized,
                    lastUpdatedLabel = "Updated just now from Android",
                )
            } else {
                existing
            }
        }
        prependInboxItem(
            title = "Work description updated",
            detail = "Scope notes were revised from the Android field client.",
        )
    }

    /**
     * The entry ends at the current minute and starts durationHours earlier. Non-positive
     * durations and blank notes are ignored.
     */
    suspend fun addTimeEntry(
        serviceCallId: String? = null,
        projectId: String? = null,
        durationHours: Double,
        billable: Boolean,
        notes: String,
    ) {
        val normalizedNotes = notes.trim()
        if (durationHours <= 0 || normalizedNotes.isBlank()) {
            return
        }

        val end = LocalDateTime.now().withSecond(0).withNano(0)
        // Minutes are truncated by toLong: 1.25 hours gives 75 minutes, and 0.3333 hours gives
        // 19.998, which becomes 19.
        val start = end.minusMinutes((durationHours * 60).toLong())
        val entry = TimesheetEntry(
            id = generatedId("time"),
            serviceCallId = serviceCallId,
            projectId = projectId,
            startTime = start,
            endTime = end,
            billable = billable,
            contextLabel = contextLabel(serviceCallId, projectId),
            notes = normalizedNotes,
        )

        // The record goes into the list before it is queued, because the sync step finds it by id.
        // It is queued before the pass so that the pass includes it.
        timesheetEntries = listOf(entry) + timesheetEntries
        enqueuePendingSync(kind = PendingSyncKind.TimeEntry, localRecordId = entry.id)
        prependInboxItem(
            title = "Labor time added",
            detail = "${entry.contextLabel} time entry was logged from Android.",
        )
        // In preview mode, or when not authenticated, this pass only refreshes state and persists,
        // leaving the record local.
        syncPendingOperations()
    }

    suspend fun addMaterialUsage(
        serviceCallId: String? = null,
        projectId: String? = null,
        itemName: String,
        quantity: Double,
        unitLabel: String,
        notes: String,
    ) {
        val normalizedName = itemName.trim()
        if (normalizedName.isBlank() || quantity <= 0) {
            return
        }

        val record = MaterialUsageRecord(
            id = generatedId("mat"),
            serviceCallId = serviceCallId,
            projectId = projectId,
            itemName = normalizedName,
            quantity = quantity,
            unitLabel = unitLabel.trim().ifBlank { "ea" },
            contextLabel = contextLabel(serviceCallId, projectId),
            notes = notes.trim().ifBlank { "Added from the Android field client." },
        )
        materialUsages = listOf(record) + materialUsages
        enqueuePendingSync(kind = PendingSyncKind.MaterialEntry, localRecordId = record.id)
        prependInboxItem(
            title = "Material usage added",
            detail = "${record.contextLabel} materials were updated from Android.",
        )
        syncPendingOperations()
    }

    /**
     * Photos are stored locally only and never queued, which matches workflowNotice reporting
     * unsupported workflows as local-only.
     */
    fun addPhoto(
        serviceCallId: String? = null,
        projectId: String? = null,
        title: String,
        categoryLabel: String,
        notes: String,
    ) {
        val normalizedTitle = title.trim()
        if (normalizedTitle.isBlank()) {
            return
        }

        val record = FieldPhotoRecord(
            id = generatedId("photo"),
            serviceCallId = serviceCallId,
            projectId = projectId,
            title = normalizedTitle,
            category = parsePhotoCategory(categoryLabel),
            capturedAt = LocalDateTime.now().withSecond(0).withNano(0),
            notes = notes.trim().ifBlank { "Captured from the Android field client." },
        )
        fieldPhotos = listOf(record) + fieldPhotos
        prependInboxItem(
            title = "Photo captured",
            detail = "${contextLabel(serviceCallId, projectId)} photo note was added from Android.",
        )
    }

    suspend fun addRefrigerantLog(
        serviceCallId: String,
        actionLabel: String,
        refrigerantType: String,
        pounds: Double,
        notes: String,
    ) {
        val normalizedType = refrigerantType.trim()
        if (normalizedType.isBlank() || pounds <= 0) {
            return
        }

        val record = RefrigerantLogRecord(
            id = generatedId("ref"),
            serviceCallId = serviceCallId,
            action = parseRefrigerantAction(actionLabel),
            refrigerantType = normalizedType,
            pounds = pounds,
            capturedAt = LocalDateTime.now().withSecond(0).withNano(0),
            notes = notes.trim().ifBlank { "Captured from the Android field client." },
        )
        refrigerantLogs = listOf(record) + refrigerantLogs
        enqueuePendingSync(kind = PendingSyncKind.RefrigerantLog, localRecordId = record.id)
        prependInboxItem(
            title = "Refrigerant log added",
            detail = "${contextLabel(serviceCallId, null)} refrigerant activity was logged from Android.",
        )
        syncPendingOperations()
    }

    suspend fun addExpense(
        serviceCallId: String? = null,
        projectId: String? = null,
        vendorName: String,
        amount: Double,
        category: String,
        notes: String,
    ) {
        val normalizedVendor = vendorName.trim()
        val normalizedCategory = category.trim()
        if (normalizedVendor.isBlank() || normalizedCategory.isBlank() || amount <= 0) {
            return
        }

        val record = ExpenseRecord(
            id = generatedId("exp"),
            serviceCallId = serviceCallId,
            projectId = projectId,
            vendorName = normalizedVendor,
            total = amount,
            category = normalizedCategory,
            notes = notes.trim().ifBlank { "Captured from the Android field client." },
            incurredAt = LocalDateTime.now().withSecond(0).withNano(0),
            status = ExpenseStatus.PendingApproval,
            contextLabel = contextLabel(serviceCallId, projectId),
        )
        expenses = listOf(record) + expenses
        enqueuePendingSync(kind = PendingSyncKind.Expense, localRecordId = record.id)
        prependInboxItem(
            title = "Expense captured",
            detail = "${record.contextLabel} expense was added from Android.",
        )
        syncPendingOperations()
    }

    /**
     * Daily logs are local only. A non-positive crew count or blank work text is ignored, and the
     * entry is dated with today's local date.
     */
    fun addDailyLog(
        projectId: String,
        crewCount: Int,
        workPerformed: String,
        weather: String,
        delays: String,
        safetyNotes: String,
    ) {
        val normalizedWork = workPerformed.trim()
        if (crewCount <= 0 || normalizedWork.isBlank()) {
            return
        }

        val record = DailyLogRecord(
            id = generatedId("log"),
            projectId = projectId,
            entryDate = LocalDate.now(),
            crewCount = crewCount,
            workPerformed = normalizedWork,
            weather = weather.trim().ifBlank { "Not specified" },
            delays = delays.trim().ifBlank { "None noted" },
            safetyNotes = safetyNotes.trim().ifBlank { "No additional safety notes." },
        )
        dailyLogs = listOf(record) + dailyLogs
        // The project's summary shows the newest work text, so the project card stays in step with
        // its latest log.
        projects = projects.map { project ->
            if (project.id == projectId) {
                project.copy(dailyLogSummary = normalizedWork)
            } else {
                project
            }
        }
        prependInboxItem(
            title = "Daily log saved",
            detail = "${contextLabel(null, projectId)} daily log was updated from Android.",
        )
    }

    fun addPunchItem(projectId: String, description: String, assignee: String) {
        val normalizedDescription = description.trim()
        if (normalizedDescription.isBlank()) {
            return
        }

        val record = PunchItemRecord(
            id = generatedId("punch"),
            projectId = projectId,
            description = normalizedDescription,
            assignee = assignee.trim().ifBlank { currentUser.name },
            status = PunchItemStatus.Open,
            createdAt = LocalDateTime.now().withSecond(0).withNano(0),
        )
        punchItems = listOf(record) + punchItems
        // Called after the insert so the new Open item is included in the project's open count.
        refreshProjectPunchCount(projectId)
        prependInboxItem(
            title = "Punch item added",
            detail = "${contextLabel(null, projectId)} punch item was created from Android.",
        )
    }

    /**
     * Builds the order from the draft's usable lines and stores it locally. The filtered draft is
     * queued as JSON, and submit controls both the local status and whether the server copy is
     * submitted after creation.
     */
    suspend fun createPurchaseOrder(draft: PurchaseOrderDraft, submit: Boolean) {
        // An unknown vendor id abandons the whole order, with no record or inbox item created.
        val vendor = vendor(draft.vendorId) ?: return
        // Lines need a non-blank description, a positive quantity and a unit cost of zero or more;
        // the description is checked trimmed but stored as entered.
        val lineItems = draft.lineItems.filter { item ->
            item.description.trim().isNotBlank() && item.quantity > 0 && item.unitCost >= 0
        }
        if (lineItems.isEmpty()) {
            return
        }

        // Example: 2 × 12.5 plus 1 × 40.0 gives a total of 65.0.
        val total = lineItems.sumOf { item -> item.quantity * item.unitCost }
        val record = PurchaseOrderRecord(
            id = generatedId("po"),
            poNumber = "PO-${(1000..9999).random()}",
            vendorName = vendor.name,
            status = if (submit) PurchaseOrderStatus.PendingApproval else PurchaseOrderStatus.Draft,
            total = total,
            contextLabel = contextLabel(draft.serviceCallId, draft.projectId) + draft.projectId?.let { projectId ->
                projectPhase(projectId, draft.phaseId)?.name?.let { " / $it" }.orEmpty()
            }.orEmpty(),
            serviceCallId = draft.serviceCallId,
            projectId = draft.projectId,
            phaseId = draft.phaseId,
        )

        purchaseOrders = listOf(record) + purchaseOrders
        enqueuePendingSync(
            kind = PendingSyncKind.PurchaseOrder,
            localRecordId = record.id,
            submitAfterCreate = submit,
            payloadJson = PendingSyncPayloadCodec.purchaseOrderDraftToJson(draft.copy(lineItems = lineItems)),
        )
        prependInboxItem(
            title = if (submit) "Purchase order submitted" else "Purchase order saved",
            detail = "${record.poNumber} for ${vendor.name} was created from Android.",
        )
        syncPendingOperations()
    }

    /**
     * Needs a known call, a signer and notes. It marks the call Complete locally, and signer and
     * notes appear only in the inbox item text.
     */
    fun completeServiceCall(serviceCallId: String, signerName: String, completionNotes: String) {
        val call = serviceCall(serviceCallId) ?: return
        val normalizedSigner = signerName.trim()
        val normalizedNotes = completionNotes.trim()
        if (normalizedSigner.isBlank() || normalizedNotes.isBlank()) {
            return
        }

        serviceCalls = serviceCalls.map { existing ->
            if (existing.id == serviceCallId) {
                existing.copy(
                    status = ServiceCallStatus.Complete,
                    lastUpdatedLabel = "Closed out just now from Android",
                )
            } else {
                existing
            }
        }

        prependInboxItem(
            title = "${call.customerName} completed",
            detail = "Signed by $normalizedSigner. Closeout summary: $normalizedNotes",
        )
    }

    /**
     * Replaces every record list with fixtures and empties the queue. It sets Preview here, and
     * callers that end in live mode then call refreshSyncState to replace it.
     */
    private fun resetToPreviewData() {
        currentUser = PreviewFixtures.currentUser
        vendors = PreviewFixtures.vendors
        serviceCalls = PreviewFixtures.serviceCalls
        projects = PreviewFixtures.projects
        purchaseOrders = PreviewFixtures.purchaseOrders
        inboxItems = PreviewFixtures.inboxItems
        timesheetEntries = PreviewFixtures.timesheetEntries
        materialUsages = PreviewFixtures.materialUsages
        fieldPhotos = PreviewFixtures.fieldPhotos
        refrigerantLogs = PreviewFixtures.refrigerantLogs
        expenses = PreviewFixtures.expenses
        dailyLogs = PreviewFixtures.dailyLogs
        punchItems = PreviewFixtures.punchItems
        pendingSyncOperations = emptyList()
        if (!useLiveBackend) {
            submittedWeeks = emptySet()
        }
        syncState = SyncState.Preview
    }

    private fun refreshProjectPunchCount(projectId: String) {
        // Complete and Verified items are closed, and every other status counts as open.
        val openCount = punchItems.count {
            it.projectId == projectId && it.status != PunchItemStatus.Complete && it.status != PunchItemStatus.Verified
        }
        projects = projects.map { project ->
            if (project.id == projectId) project.copy(openPunchItems = openCount) else project
        }
    }

    /**
     * New items go to the front, so the inbox reads newest first. Because this persists, every
     * method that calls it also saves a snapshot.
     */
    private fun prependInboxItem(title: String, detail: String) {
        inboxItems = listOf(
            InboxItem(
                id = generatedId("inbox"),
                title = title,
                detail = detail,
                timestampLabel = "Now",
            ),
        ) + inboxItems
        persistState()
    }

    /**
     * A service call id wins over a project id, and an id that doesn't resolve falls back to a
     * generic label such as "Service Work".
     */
    private fun contextLabel(serviceCallId: String?, projectId: String?): String = when {
        serviceCallId != null -> serviceCall(serviceCallId)?.customerName ?: "Service Work"
        projectId != null -> project(projectId)?.name ?: "Project Work"
        else -> "Field Work"
    }

    /**
     * Example: prefix "time" gives "time-" followed by the first 8 characters of a random UUID.
     */
    private fun generatedId(prefix: String): String = "$prefix-${UUID.randomUUID().toString().take(8)}"

    private fun parsePhotoCategory(label: String): PhotoCategory = PhotoCategory.entries.firstOrNull {
        it.label.equals(label.trim(), ignoreCase = true)
    } ?: PhotoCategory.Progress

    private fun parseRefrigerantAction(label: String): RefrigerantAction = RefrigerantAction.entries.firstOrNull {
        it.label.equals(label.trim(), ignoreCase = true)
    } ?: RefrigerantAction.Added

    /**
     * In preview mode nothing is queued and only the displayed state is refreshed, so records made
     * there never reach Flux later.
     */
    private fun enqueuePendingSync(
        kind: PendingSyncKind,
        localRecordId: String,
        submitAfterCreate: Boolean = false,
        payloadJson: String? = null,
    ) {
        if (!useLiveBackend) {
            refreshSyncState()
            return
        }

        pendingSyncOperations = pendingSyncOperations + PendingSyncOperation(
            id = generatedId("sync"),
            kind = kind,
            localRecordId = localRecordId,
            submitAfterCreate = submitAfterCreate,
            payloadJson = payloadJson,
        )
        refreshSyncState()
    }

    private fun completePendingOperation(operationId: String) {
        pendingSyncOperations = pendingSyncOperations.filterNot { it.id == operationId }
    }

    /**
     * The operation stays queued with its latest error, and the next pass retries it.
     */
    private fun markPendingOperationFailed(operationId: String, errorMessage: String) {
        pendingSyncOperations = pendingSyncOperations.map { operation ->
            if (operation.id == operationId) {
                operation.copy(lastError = errorMessage)
            } else {
                operation
            }
        }
    }

    /**
     * The checks run in order, so a non-empty queue outweighs connection state. Example: live mode
     * with 3 queued operations gives AttentionNeeded(3), while an empty queue with a Live
     * connection and Authenticated access gives Synced.
     */
    private fun refreshSyncState() {
        syncState = when {
            !useLiveBackend -> SyncState.Preview
            pendingSyncOperations.isNotEmpty() -> SyncState.AttentionNeeded(pendingSyncOperations.size)
            backendConnectionState is BackendConnectionState.Live && liveAuthState == LiveAuthState.Authenticated -> SyncState.Synced
            liveAuthState == LiveAuthState.Checking || backendConnectionState == BackendConnectionState.Connecting -> SyncState.Syncing(1)
            else -> SyncState.AttentionNeeded(1)
        }
    }

    /** One sync pass at a time, so a pass never sends an operation that another still has out. */
    private val syncMutex = Mutex()

    /**
     * In preview mode, without a URL, while not authenticated, or with an empty queue, this only
     * refreshes the state and persists. Nothing is sent. A pass started while another runs waits
     * for it and then takes the queue as that one left it.
     */
    private suspend fun syncPendingOperations(): Unit = syncMutex.withLock {
        if (!useLiveBackend || apiBaseUrl.isBlank() || liveAuthState != LiveAuthState.Authenticated || pendingSyncOperations.isEmpty()) {
            refreshSyncState()
            persistState()
            return
        }

        // The queue is copied before the loop, so removals during the pass don't disturb the
        // iteration.
        syncState = SyncState.Syncing(pendingSyncOperations.size)
        var lastError: String? = null
        pendingSyncOperations.toList().forEach { operation ->
            // Requests run on the IO dispatcher. The record lists and currentUser are read from that
            // thread. NonCancellable: a request already sent is recorded even when the screen that
            // started this sync leaves composition meanwhile.
            runCatching { withContext(NonCancellable + Dispatchers.IO) { syncPendingOperation(operation) } }
                .onSuccess { completePendingOperation(operation.id) }
                .onFailure { error ->
                    val message = error.message ?: "Sync failed"
                    // Only the last failure message is kept, and a single failure marks the
                    // connection Failed even if other operations went through.
                    lastError = message
                    markPendingOperationFailed(operation.id, message)
                }
        }

        val failureMessage = lastError
        backendConnectionState = if (failureMessage == null) {
            BackendConnectionState.Live(currentTimestampLabel())
        } else {
            BackendConnectionState.Failed(failureMessage)
        }
        // After a partial failure the remaining queue size decides the state, e.g. 2 left give
        // AttentionNeeded(2).
        refreshSyncState()
        persistState()
    }

    // One step per PendingSyncKind, routed by syncPendingOperation in AppStateSyncPendingOperation.kt.
    // Each request runs on the caller's thread: syncPendingOperations moves it to the IO dispatcher.
    internal fun syncPendingTimeEntry(localRecordId: String) {
        // A missing local record ends the step without an error, so the caller counts
        // the operation as synced and drops it from the queue. The same holds for the
        // other kinds below.
        val entry = timesheetEntries.firstOrNull { it.id == localRecordId } ?: return
        // A service call id takes precedence over a project id. With neither, no request is made,
        // and the operation is still dropped as synced.
        if (!entry.serviceCallId.isNullOrBlank()) {
            apiClient.createTimeEntryForServiceCall(
                baseUrl = apiBaseUrl,
                serviceCallId = entry.serviceCallId,
                techId = currentUser.id,
                startTime = entry.startTime,
                endTime = entry.endTime,
                durationMins = entry.durationMinutes,
                billable = entry.billable,
                notes = entry.notes,
            )
        } else if (!entry.projectId.isNullOrBlank()) {
            // Project time is sent without a phase.
            apiClient.createTimeEntryForProject(
                baseUrl = apiBaseUrl,
                projectId = entry.projectId,
                phaseId = null,
                techId = currentUser.id,
                startTime = entry.startTime,
                endTime = entry.endTime,
                durationMins = entry.durationMinutes,
                billable = entry.billable,
                notes = entry.notes,
            )
        }
    }

    internal fun syncPendingMaterialEntry(localRecordId: String) {
        val record = materialUsages.firstOrNull { it.id == localRecordId } ?: return
        // Only the item name and quantity are sent; unit label and notes stay local.
        if (!record.serviceCallId.isNullOrBlank()) {
            apiClient.createMaterialEntryForServiceCall(
                baseUrl = apiBaseUrl,
                serviceCallId = record.serviceCallId,
                description = record.itemName,
                quantity = record.quantity,
            )
        } else if (!record.projectId.isNullOrBlank()) {
            apiClient.createMaterialEntryForProject(
                baseUrl = apiBaseUrl,
                projectId = record.projectId,
                description = record.itemName,
                quantity = record.quantity,
            )
        }
    }

    internal fun syncPendingRefrigerantLog(localRecordId: String) {
        val record = refrigerantLogs.firstOrNull { it.id == localRecordId } ?: return
        // The action is sent as its lowercased enum name, e.g. Added becomes "added".
        apiClient.createRefrigerantLog(
            baseUrl = apiBaseUrl,
            serviceCallId = record.serviceCallId,
            type = record.action.name.lowercase(),
            refrigerantType = record.refrigerantType,
            pounds = record.pounds,
            notes = record.notes,
        )
    }

    internal fun syncPendingExpense(localRecordId: String) {
        val record = expenses.firstOrNull { it.id == localRecordId } ?: return
        // The server gets a description made of vendor and category joined by " - ", e.g. "Supply
        // House - Parts".
        apiClient.createExpense(
            baseUrl = apiBaseUrl,
            description = "${record.vendorName} - ${record.category}",
            amount = record.total,
            expenseDate = record.incurredAt,
            serviceCallId = record.serviceCallId,
            projectId = record.projectId,
            notes = record.notes,
        )
    }

    internal fun syncPendingPurchaseOrder(operation: PendingSyncOperation) {
        // A missing payload or a draft with no lines ends the step without a request, so the
        // operation is dropped as synced.
        val draft = operation.payloadJson?.let(PendingSyncPayloadCodec::purchaseOrderDraftFromJson) ?: return
        if (draft.lineItems.isEmpty()) return
        // An order that an earlier try created, and whose submit failed, is not created again.
        val purchaseOrderId = operation.createdPurchaseOrderId ?: apiClient.createPurchaseOrder(
            baseUrl = apiBaseUrl,
            vendorId = draft.vendorId,
            serviceCallId = draft.serviceCallId,
            projectId = draft.projectId,
            phaseId = draft.phaseId,
            shippingAddress = draft.shippingAddress,
            vendorNotes = draft.vendorNotes,
            internalNotes = draft.internalNotes,
            lineItems = draft.lineItems,
        )
        // Stored on the operation before submitting, so a failed submit leaves the created id for
        // the next try.
        operation.createdPurchaseOrderId = purchaseOrderId
        // Submission is skipped when the server returns a blank id.
        if (operation.submitAfterCreate && purchaseOrderId.isNotBlank()) {
            apiClient.submitPurchaseOrder(apiBaseUrl, purchaseOrderId)
        }
    }

    /**
     * Maps a workflow to the queue kinds it produces; any workflow not listed gets an empty set,
     * which workflowNotice reports as local-only.
     */
    private fun supportedSyncKinds(workflow: LiveFieldWorkflow): Set<PendingSyncKind> = when (workflow) {
        LiveFieldWorkflow.Time -> setOf(PendingSyncKind.TimeEntry)
        LiveFieldWorkflow.Materials -> setOf(PendingSyncKind.MaterialEntry)
        LiveFieldWorkflow.Refrigerant -> setOf(PendingSyncKind.RefrigerantLog)
        LiveFieldWorkflow.Expenses -> setOf(PendingSyncKind.Expense)
        LiveFieldWorkflow.PurchaseOrders -> setOf(PendingSyncKind.PurchaseOrder)
        else -> emptySet()
    }

    /**
     * Twelve-hour clock label in the default locale, e.g. "3:07 PM".
     */
    private fun currentTimestampLabel(): String = LocalTime.now().format(DateTimeFormatter.ofPattern("h:mm a"))

    /**
     * Only the user, vendors, service calls and projects come from the server; purchase orders,
     * time entries and other local lists are kept, so queued records keep their owners. Sync runs
     * only after access is marked Authenticated, since a pass does nothing otherwise.
     */
    private suspend fun applyAuthenticatedBootstrap(
        bootstrap: BootstrapPayload,
        connectionTitle: String,
        connectionDetail: String,
    ) {
        currentUser = bootstrap.currentUser
        vendors = bootstrap.vendors
        serviceCalls = bootstrap.serviceCalls
        projects = bootstrap.projects
        backendConnectionState = BackendConnectionState.Live(currentTimestampLabel())
        liveAuthState = LiveAuthState.Authenticated
        hasResolvedInitialAccessState = true
        // The connection notice has a fixed id and any older one is removed first, so repeated
        // connects leave just one at the top.
        inboxItems = listOf(
            InboxItem(
                id = "live-connected",
                title = connectionTitle,
                detail = connectionDetail,
                timestampLabel = "Now",
            ),
        ) + inboxItems.filterNot { it.id == "live-connected" }
        refreshSyncState()
        syncPendingOperations()
        persistState()
    }

    companion object {
        /**
         * Used when the snapshot holds no URL.
         */
        private const val DEFAULT_API_BASE_URL = "https://api.fieldservice.example"
    }

    /**
     * Cookies are copied from the API client first, so the saved snapshot carries the session as
     * it stands now. Without storage the copy still updates sessionCookies, but nothing is
     * written.
     */
    private fun persistState() {
        sessionCookies = apiClient.exportSessionCookies()
        storage?.saveSnapshot(
            AppSnapshot(
                useLiveBackend = useLiveBackend,
                apiBaseUrl = apiBaseUrl,
                lastLoginEmail = lastLoginEmail,
                sessionCookies = sessionCookies,
                currentUser = currentUser,
                vendors = vendors,
                serviceCalls = serviceCalls,
                projects = projects,
                purchaseOrders = purchaseOrders,
                inboxItems = inboxItems,
                timesheetEntries = timesheetEntries,
                materialUsages = materialUsages,
                fieldPhotos = fieldPhotos,
                refrigerantLogs = refrigerantLogs,
                expenses = expenses,
                dailyLogs = dailyLogs,
                punchItems = punchItems,
                submittedWeeks = submittedWeeks,
                pendingSyncOperations = pendingSyncOperations,
            ),
        )
    }
}
