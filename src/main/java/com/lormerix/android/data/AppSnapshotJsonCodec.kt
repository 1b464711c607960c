/*
 * Converts the app's whole persisted state, an AppSnapshot, to one JSON string and back using
 * org.json. toJson writes each top-level field and each record list through a private toJson
 * extension per record type. fromJson reverses this through matching JSONObject readers, with
 * toList, toStringSet and enumValueOrDefault absorbing missing arrays, non-object entries and
 * unknown enum names. Reading is lenient about absent scalars, which take defaults, but every date
 * and time field is parsed strictly, so one bad timestamp in any record makes the whole decode
 * throw. The public per-record encoders reuse the same private writers, so other code emits the
 * identical field layout.
 */
package com.lormerix.android.data

import com.lormerix.android.model.DailyLogRecord
import com.lormerix.android.model.Equipment
import com.lormerix.android.model.ExpenseRecord
import com.lormerix.android.model.ExpenseStatus
import com.lormerix.android.model.FieldPhotoRecord
import com.lormerix.android.model.FieldUser
import com.lormerix.android.model.InboxItem
import com.lormerix.android.model.MaterialUsageRecord
import com.lormerix.android.model.PhotoCategory
import com.lormerix.android.model.Priority
import com.lormerix.android.model.ProjectPhase
import com.lormerix.android.model.ProjectRecord
import com.lormerix.android.model.ProjectStatus
import com.lormerix.android.model.PunchItemRecord
import com.lormerix.android.model.PunchItemStatus
import com.lormerix.android.model.PurchaseOrderRecord
import com.lormerix.android.model.PurchaseOrderStatus
import com.lormerix.android.model.RefrigerantAction
import com.lormerix.android.model.RefrigerantLogRecord
import com.lormerix.android.model.ServiceCall
import com.lormerix.android.model.ServiceCallStatus
import com.lormerix.android.model.ServiceCallType
import com.lormerix.android.model.TimesheetEntry
import com.lormerix.android.model.Vendor
import java.time.LocalDate
import java.time.LocalDateTime
import org.json.JSONArray
import org.json.JSONObject

object AppSnapshotJsonCodec {
    /**
     * Used only by fromJson when the apiBaseUrl key is absent from the payload.
     */
    private const val DEFAULT_API_BASE_URL = "https://api.fieldservice.example"

    /**
     * Each key written here must match the key read in fromJson; a renamed key would silently read
     * back as its default. submittedWeeks is sorted first so the same set always produces the same
     * text whatever its iteration order. In org.json, putting a null value removes the key, so
     * null nullable fields are simply absent from the output. A NaN or infinite Double in any
     * record makes put throw JSONException, and no string is produced.
     */
    fun toJson(snapshot: AppSnapshot): String = JSONObject()
        .put("useLiveBackend", snapshot.useLiveBackend)
        .put("apiBaseUrl", snapshot.apiBaseUrl)
        .put("lastLoginEmail", snapshot.lastLoginEmail)
        .put("sessionCookies", snapshot.sessionCookies.toJsonArray { item -> item.toJson() })
        .put("currentUser", snapshot.currentUser.toJson())
        .put("vendors", snapshot.vendors.toJsonArray { item -> item.toJson() })
        .put("serviceCalls", snapshot.serviceCalls.toJsonArray { item -> item.toJson() })
        .put("projects", snapshot.projects.toJsonArray { item -> item.toJson() })
        .put("purchaseOrders", snapshot.purchaseOrders.toJsonArray { item -> item.toJson() })
        .put("inboxItems", snapshot.inboxItems.toJsonArray { item -> item.toJson() })
        .put("timesheetEntries", snapshot.timesheetEntries.toJsonArray { item -> item.toJson() })
        .put("materialUsages", snapshot.materialUsages.toJsonArray { item -> item.toJson() })
        .put("fieldPhotos", snapshot.fieldPhotos.toJsonArray { item -> item.toJson() })
        .put("refrigerantLogs", snapshot.refrigerantLogs.toJsonArray { item -> item.toJson() })
        .put("expenses", snapshot.expenses.toJsonArray { item -> item.toJson() })
        .put("dailyLogs", snapshot.dailyLogs.toJsonArray { item -> item.toJson() })
        .put("punchItems", snapshot.punchItems.toJsonArray { item -> item.toJson() })
        .put("submittedWeeks", JSONArray(snapshot.submittedWeeks.sorted()))
        .put("pendingSyncOperations", snapshot.pendingSyncOperations.toJsonArray { item -> item.toJson() })
        .toString()

    /**
     * Throws JSONException if payload is not a JSON object, and DateTimeParseException if any
     * record has a missing or malformed timestamp; there is no partial result.
     */
    fun fromJson(payload: String): AppSnapshot {
        val root = JSONObject(payload)
        // Every top-level key is optional. Missing arrays become empty collections, and a missing
        // currentUser is decoded from an empty object so it takes toFieldUser's placeholder
        // defaults. A payload of {} therefore yields a snapshot with no records, useLiveBackend
        // false and the default base URL.
        return AppSnapshot(
            useLiveBackend = root.optBoolean("useLiveBackend", false),
            apiBaseUrl = root.optString("apiBaseUrl", DEFAULT_API_BASE_URL),
            lastLoginEmail = root.optString("lastLoginEmail", ""),
            sessionCookies = root.optJSONArray("sessionCookies").toList { item -> item.toSessionCookie() },
            currentUser = root.optJSONObject("currentUser")
                ?.toFieldUser()
                ?: JSONObject().toFieldUser(),
            vendors = root.optJSONArray("vendors").toList { item -> item.toVendor() },
            serviceCalls = root.optJSONArray("serviceCalls")
                .toList { item -> item.toServiceCall() },
            projects = root.optJSONArray("projects")
                .toList { item -> item.toProjectRecord() },
            purchaseOrders = root.optJSONArray("purchaseOrders")
                .toList { item -> item.toPurchaseOrderRecord() },
            inboxItems = root.optJSONArray("inboxItems")
                .toList { item -> item.toInboxItem() },
            timesheetEntries = root.optJSONArray("timesheetEntries")
                .toList { item -> item.toTimesheetEntry() },
            materialUsages = root.optJSONArray("materialUsages")
                .toList { item -> item.toMaterialUsageRecord() },
            fieldPhotos = root.optJSONArray("fieldPhotos")
                .toList { item -> item.toFieldPhotoRecord() },
            refrigerantLogs = root.optJSONArray("refrigerantLogs")
                .toList { item -> item.toRefrigerantLogRecord() },
            expenses = root.optJSONArray("expenses")
                .toList { item -> item.toExpenseRecord() },
            dailyLogs = root.optJSONArray("dailyLogs")
                .toList { item -> item.toDailyLogRecord() },
            punchItems = root.optJSONArray("punchItems")
                .toList { item -> item.toPunchItemRecord() },
            submittedWeeks = root.optJSONArray("submittedWeeks")
                .toStringSet(),
            pendingSyncOperations = root.optJSONArray("pendingSyncOperations")
                .toList { item -> item.toPendingSyncOperation() }
        )
    }

    // The record encoders, for callers outside this object.
    fun vendorToJson(vendor: Vendor): JSONObject = vendor.toJson()
    fun serviceCallToJson(serviceCall: ServiceCall): JSONObject = serviceCall.toJson()
    fun projectToJson(project: ProjectRecord): JSONObject = project.toJson()
    fun purchaseOrderToJson(purchaseOrder: PurchaseOrderRecord): JSONObject = purchaseOrder.toJson()
    fun inboxItemToJson(inboxItem: InboxItem): JSONObject = inboxItem.toJson()
    fun timesheetEntryToJson(entry: TimesheetEntry): JSONObject = entry.toJson()
    fun materialUsageToJson(usage: MaterialUsageRecord): JSONObject = usage.toJson()
    fun fieldPhotoToJson(photo: FieldPhotoRecord): JSONObject = photo.toJson()

    /**
     * A null email is dropped by put, and toFieldUser turns the absent key back into null.
     */
    private fun FieldUser.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("name", name)
        .put("email", email)
        .put("role", role)
        .put("crewLabel", crewLabel)

    /**
     * Null domain or path values are omitted; the two long fields are written as JSON numbers, so
     * they round-trip exactly.
     */
    private fun SessionCookie.toJson(): JSONObject = JSONObject()
        .put("name", name)
        .put("value", value)
        .put("domain", domain)
        .put("path", path)
        .put("secure", secure)
        .put("httpOnly", httpOnly)
        .put("maxAgeSeconds", maxAgeSeconds)
        .put("persistedAtEpochMillis", persistedAtEpochMillis)

    /**
     * An absent maxAgeSeconds reads as -1 and an absent persistedAtEpochMillis as 0. A blank
     * domain or path becomes null, so an empty-string domain comes back as null rather than as an
     * empty string.
     */
    private fun JSONObject.toSessionCookie(): SessionCookie = SessionCookie(
        name = optString("name"),
        value = optString("value"),
        domain = optString("domain").ifBlank { null },
        path = optString("path").ifBlank { null },
        secure = optBoolean("secure", false),
        httpOnly = optBoolean("httpOnly", false),
        maxAgeSeconds = optLong("maxAgeSeconds", -1L),
        persistedAtEpochMillis = optLong("persistedAtEpochMillis", 0L)
    )

    /**
     * Every field except email has a placeholder default, so decoding an empty object yields a
     * usable user with id preview-tech and role Technician; fromJson relies on this when
     * currentUser is missing.
     */
    private fun JSONObject.toFieldUser(): FieldUser = FieldUser(
        id = optString("id", "preview-tech"),
        name = optString("name", "Flux User"),
        email = optString("email").ifBlank { null },
        role = optString("role", "Technician"),
        crewLabel = optString("crewLabel", "Field Crew")
    )

    private fun Vendor.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("name", name)

    /**
     * A missing id or name reads as an empty string, not null.
     */
    private fun JSONObject.toVendor(): Vendor = Vendor(
        id = optString("id"),
        name = optString("name")
    )

    /**
     * Times are written with LocalDateTime.toString, which is ISO-8601 with no zone and drops zero
     * seconds, and LocalDateTime.parse accepts that form. Enums are written by name. Equipment has
     * no separate writer, so its three fields are inlined here.
     */
    private fun ServiceCall.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("customerName", customerName)
        .put("locationName", locationName)
        .put("address", address)
        .put("scheduledStart", scheduledStart.toString())
        .put("scheduledEnd", scheduledEnd.toString())
        .put("type", type.name)
        .put("priority", priority.name)
        .put("status", status.name)
        .put("scopeSummary", scopeSummary)
        .put("dispatchNote", dispatchNote)
        .put("lastUpdatedLabel", lastUpdatedLabel)
        .put(
            "equipment",
            equipment.toJsonArray { item ->
                JSONObject()
                    .put("id", item.id)
                    .put("label", item.label)
                    .put("detail", item.detail)
            }
        )

    /**
     * scheduledStart and scheduledEnd are required: an absent key reaches LocalDateTime.parse as
     * an empty string and throws. Enum names match case-sensitively, so a priority stored in
     * another case falls back to Medium.
     */
    private fun JSONObject.toServiceCall(): ServiceCall = ServiceCall(
        id = optString("id"),
        customerName = optString("customerName"),
        locationName = optString("locationName"),
        address = optString("address"),
        scheduledStart = LocalDateTime.parse(optString("scheduledStart")),
        scheduledEnd = LocalDateTime.parse(optString("scheduledEnd")),
        type = enumValueOrDefault(optString("type"), ServiceCallType.Reactive),
        priority = enumValueOrDefault(optString("priority"), Priority.Medium),
        status = enumValueOrDefault(optString("status"), ServiceCallStatus.Scheduled),
        scopeSummary = optString("scopeSummary"),
        dispatchNote = optString("dispatchNote"),
        lastUpdatedLabel = optString("lastUpdatedLabel"),
        equipment = optJSONArray("equipment").toList { item ->
            Equipment(
                id = item.optString("id"),
                label = item.optString("label"),
                detail = item.optString("detail")
            )
        }
    )

    /**
     * openPunchItems is written as stored; this codec does not derive it from the snapshot's
     * punchItems list.
     */
    private fun ProjectRecord.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("name", name)
        .put("customerName", customerName)
        .put("status", status.name)
        .put("contractValue", contractValue)
        .put("siteAddress", siteAddress)
        .put("dailyLogSummary", dailyLogSummary)
        .put("openPunchItems", openPunchItems)
        .put("phases", phases.toJsonArray { item -> item.toJson() })

    /**
     * Missing numbers read as zero, and optDouble and optInt also coerce numeric strings such as
     * "12.5". Phases keep their stored order.
     */
    private fun JSONObject.toProjectRecord(): ProjectRecord = ProjectRecord(
        id = optString("id"),
        name = optString("name"),
        customerName = optString("customerName"),
        status = enumValueOrDefault(optString("status"), ProjectStatus.Active),
        contractValue = optDouble("contractValue", 0.0),
        siteAddress = optString("siteAddress"),
        dailyLogSummary = optString("dailyLogSummary"),
        openPunchItems = optInt("openPunchItems", 0),
        phases = optJSONArray("phases").toList { item -> item.toProjectPhase() }
    )

    private fun ProjectPhase.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("name", name)
        .put("foreman", foreman)
        .put("percentComplete", percentComplete)
        .put("costCode", costCode)

    /**
     * No range check is applied, so a percentComplete outside 0 to 100 passes through unchanged.
     */
    private fun JSONObject.toProjectPhase(): ProjectPhase = ProjectPhase(
        id = optString("id"),
        name = optString("name"),
        foreman = optString("foreman"),
        percentComplete = optInt("percentComplete", 0),
        costCode = optString("costCode")
    )

    /**
     * The three optional link ids are omitted when null, and the reader maps their absence back to
     * null.
     */
    private fun PurchaseOrderRecord.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("poNumber", poNumber)
        .put("vendorName", vendorName)
        .put("status", status.name)
        .put("total", total)
        .put("contextLabel", contextLabel)
        .put("serviceCallId", serviceCallId)
        .put("projectId", projectId)
        .put("phaseId", phaseId)

    /**
     * A blank link id also reads as null, so blank and missing links are indistinguishable after a
     * round trip. An unknown status becomes Draft.
     */
    private fun JSONObject.toPurchaseOrderRecord(): PurchaseOrderRecord = PurchaseOrderRecord(
        id = optString("id"),
        poNumber = optString("poNumber"),
        vendorName = optString("vendorName"),
        status = enumValueOrDefault(optString("status"), PurchaseOrderStatus.Draft),
        total = optDouble("total", 0.0),
        contextLabel = optString("contextLabel"),
        serviceCallId = optString("serviceCallId").ifBlank { null },
        projectId = optString("projectId").ifBlank { null },
        phaseId = optString("phaseId").ifBlank { null }
    )

    private fun InboxItem.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("title", title)
        .put("detail", detail)
        .put("timestampLabel", timestampLabel)

    /**
     * Every field falls back to an empty string when absent.
     */
    private fun JSONObject.toInboxItem(): InboxItem = InboxItem(
        id = optString("id"),
        title = optString("title"),
        detail = optString("detail"),
        timestampLabel = optString("timestampLabel")
    )

    /**
     * serviceCallId and projectId may both be present, one or neither; the codec does not check
     * which.
     */
    private fun TimesheetEntry.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("serviceCallId", serviceCallId)
        .put("projectId", projectId)
        .put("startTime", startTime.toString())
        .put("endTime", endTime.toString())
        .put("billable", billable)
        .put("contextLabel", contextLabel)
        .put("notes", notes)

    /**
     * billable defaults to true when absent, unlike the other booleans in this codec, which
     * default to false. Both times are required, and no check is made that endTime follows
     * startTime.
     */
    private fun JSONObject.toTimesheetEntry(): TimesheetEntry = TimesheetEntry(
        id = optString("id"),
        serviceCallId = optString("serviceCallId").ifBlank { null },
        projectId = optString("projectId").ifBlank { null },
        startTime = LocalDateTime.parse(optString("startTime")),
        endTime = LocalDateTime.parse(optString("endTime")),
        billable = optBoolean("billable", true),
        contextLabel = optString("contextLabel"),
        notes = optString("notes")
    )

    private fun MaterialUsageRecord.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("serviceCallId", serviceCallId)
        .put("projectId", projectId)
        .put("itemName", itemName)
        .put("quantity", quantity)
        .put("unitLabel", unitLabel)
        .put("contextLabel", contextLabel)
        .put("notes", notes)

    /**
     * quantity is a Double that defaults to 0.0, so a record missing its quantity reads as zero
     * units rather than failing.
     */
    private fun JSONObject.toMaterialUsageRecord(): MaterialUsageRecord = MaterialUsageRecord(
        id = optString("id"),
        serviceCallId = optString("serviceCallId").ifBlank { null },
        projectId = optString("projectId").ifBlank { null },
        itemName = optString("itemName"),
        quantity = optDouble("quantity", 0.0),
        unitLabel = optString("unitLabel"),
        contextLabel = optString("contextLabel"),
        notes = optString("notes")
    )

    /**
     * capturedAt is stored as ISO local date-time text, and category by enum name.
     */
    private fun FieldPhotoRecord.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("serviceCallId", serviceCallId)
        .put("projectId", projectId)
        .put("title", title)
        .put("category", category.name)
        .put("capturedAt", capturedAt.toString())
        .put("notes", notes)

    /**
     * An unknown category becomes Progress; a missing capturedAt makes parse throw.
     */
    private fun JSONObject.toFieldPhotoRecord(): FieldPhotoRecord = FieldPhotoRecord(
        id = optString("id"),
        serviceCallId = optString("serviceCallId").ifBlank { null },
        projectId = optString("projectId").ifBlank { null },
        title = optString("title"),
        category = enumValueOrDefault(optString("category"), PhotoCategory.Progress),
        capturedAt = LocalDateTime.parse(optString("capturedAt")),
        notes = optString("notes")
    )

    /**
     * Refrigerant logs link only to a service call, never to a project.
     */
    private fun RefrigerantLogRecord.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("serviceCallId", serviceCallId)
        .put("action", action.name)
        .put("refrigerantType", refrigerantType)
        .put("pounds", pounds)
        .put("capturedAt", capturedAt.toString())
        .put("notes", notes)

    /**
     * Unlike the other readers, serviceCallId is not mapped to null, so a missing value reads as
     * an empty string. An unknown action becomes Added, and pounds defaults to 0.0.
     */
    private fun JSONObject.toRefrigerantLogRecord(): RefrigerantLogRecord = RefrigerantLogRecord(
        id = optString("id"),
        serviceCallId = optString("serviceCallId"),
        action = enumValueOrDefault(optString("action"), RefrigerantAction.Added),
        refrigerantType = optString("refrigerantType"),
        pounds = optDouble("pounds", 0.0),
        capturedAt = LocalDateTime.parse(optString("capturedAt")),
        notes = optString("notes")
    )

    /**
     * category is a free string here, not an enum, so any value round-trips unchanged.
     */
    private fun ExpenseRecord.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("serviceCallId", serviceCallId)
        .put("projectId", projectId)
        .put("vendorName", vendorName)
        .put("total", total)
        .put("category", category)
        .put("notes", notes)
        .put("incurredAt", incurredAt.toString())
        .put("status", status.name)
        .put("contextLabel", contextLabel)

    /**
     * An unknown status becomes PendingApproval; incurredAt is required.
     */
    private fun JSONObject.toExpenseRecord(): ExpenseRecord = ExpenseRecord(
        id = optString("id"),
        serviceCallId = optString("serviceCallId").ifBlank { null },
        projectId = optString("projectId").ifBlank { null },
        vendorName = optString("vendorName"),
        total = optDouble("total", 0.0),
        category = optString("category"),
        notes = optString("notes"),
        incurredAt = LocalDateTime.parse(optString("incurredAt")),
        status = enumValueOrDefault(optString("status"), ExpenseStatus.PendingApproval),
        contextLabel = optString("contextLabel")
    )

    /**
     * entryDate is a LocalDate, written without a time part.
     */
    private fun DailyLogRecord.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("projectId", projectId)
        .put("entryDate", entryDate.toString())
        .put("crewCount", crewCount)
        .put("workPerformed", workPerformed)
        .put("weather", weather)
        .put("delays", delays)
        .put("safetyNotes", safetyNotes)

    /**
     * LocalDate.parse accepts only a plain ISO date, so a date-time string in entryDate throws.
     */
    private fun JSONObject.toDailyLogRecord(): DailyLogRecord = DailyLogRecord(
        id = optString("id"),
        projectId = optString("projectId"),
        entryDate = LocalDate.parse(optString("entryDate")),
        crewCount = optInt("crewCount", 0),
        workPerformed = optString("workPerformed"),
        weather = optString("weather"),
        delays = optString("delays"),
        safetyNotes = optString("safetyNotes")
    )

    private fun PunchItemRecord.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("projectId", projectId)
        .put("description", description)
        .put("assignee", assignee)
        .put("status", status.name)
        .put("createdAt", createdAt.toString())

    /**
     * An unknown status becomes Open; createdAt is required.
     */
    private fun JSONObject.toPunchItemRecord(): PunchItemRecord = PunchItemRecord(
        id = optString("id"),
        projectId = optString("projectId"),
        description = optString("description"),
        assignee = optString("assignee"),
        status = enumValueOrDefault(optString("status"), PunchItemStatus.Open),
        createdAt = LocalDateTime.parse(optString("createdAt"))
    )

    /**
     * payloadJson is put as a string, so any JSON it holds is stored as escaped text rather than
     * as a nested object, and fromJson returns the same text.
     */
    private fun PendingSyncOperation.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("kind", kind.name)
        .put("localRecordId", localRecordId)
        .put("submitAfterCreate", submitAfterCreate)
        .put("lastError", lastError)
        .put("payloadJson", payloadJson)
        .put("createdPurchaseOrderId", createdPurchaseOrderId)

    /**
     * An absent or unknown kind falls back to TimeEntry and submitAfterCreate to false; blank
     * lastError, payloadJson and createdPurchaseOrderId read back as null.
     */
    private fun JSONObject.toPendingSyncOperation(): PendingSyncOperation = PendingSyncOperation(
        id = optString("id"),
        kind = enumValueOrDefault(optString("kind"), PendingSyncKind.TimeEntry),
        localRecordId = optString("localRecordId"),
        submitAfterCreate = optBoolean("submitAfterCreate", false),
        lastError = optString("lastError").ifBlank { null },
        payloadJson = optString("payloadJson").ifBlank { null },
        createdPurchaseOrderId = optString("createdPurchaseOrderId").ifBlank { null }
    )

    // Unknown or missing enum names fall back to the given default.
    private inline fun <reified T : Enum<T>> enumValueOrDefault(rawValue: String, defaultValue: T): T = enumValues<T>()
        .firstOrNull { it.name == rawValue }
        ?: defaultValue

    /**
     * Preserves list order and calls transform once per item, in sequence.
     */
    private fun <T> List<T>.toJsonArray(transform: (T) -> JSONObject): JSONArray {
        val array = JSONArray()
        this.forEach { item ->
            array.put(transform(item))
        }
        return array
    }

    // Entries that are not JSON objects are decoded from an empty object.
    private fun <T> JSONArray?.toList(transform: (JSONObject) -> T): List<T> {
        // optJSONArray returns null both for a missing key and for a value that is not an array,
        // so either case gives an empty list.
        if (this == null) return emptyList()
        return buildList {
            for (index in 0 until length()) {
                // For records with required timestamps, the empty-object fallback makes the
                // reader's parse throw. A stray number in serviceCalls, for example, fails the
                // whole decode instead of being skipped.
                val item = optJSONObject(index) ?: JSONObject()
                add(transform(item))
            }
        }
    }

    /**
     * Blank and missing entries are dropped, and duplicates collapse. optString turns a numeric
     * entry such as 5 into "5". buildSet keeps first-seen order, so weeks written by toJson come
     * back sorted.
     */
    private fun JSONArray?.toStringSet(): Set<String> {
        if (this == null) return emptySet()
        return buildSet {
            for (index in 0 until length()) {
                optString(index).takeIf { it.isNotBlank() }?.let(::add)
            }
        }
    }
}
