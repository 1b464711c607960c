/*
 * Wraps a JSON HTTP backend for a field-service app and keeps the login session as cookies in one
 * CookieManager, which it installs as the process-wide default. Callers sign in first; they can
 * then export the cookies for storage and later restore them against a base URL, adjusting each
 * cookie's remaining lifetime. Every network method passes through the private request helper.
 * That helper returns the response text on a 2xx status and throws IllegalStateException carrying
 * the server's error message otherwise. fetchBootstrap chains four GETs and feeds each "data"
 * payload through the parse helpers, which fill missing fields with placeholder text. No base URL
 * is stored, so each call supplies its own.
 */
package com.lormerix.android.data

import com.lormerix.android.model.BootstrapPayload
import com.lormerix.android.model.Equipment
import com.lormerix.android.model.FieldUser
import com.lormerix.android.model.Priority
import com.lormerix.android.model.ProjectPhase
import com.lormerix.android.model.ProjectRecord
import com.lormerix.android.model.ProjectStatus
import com.lormerix.android.model.PurchaseOrderLineDraft
import com.lormerix.android.model.ServiceCall
import com.lormerix.android.model.ServiceCallStatus
import com.lormerix.android.model.ServiceCallType
import com.lormerix.android.model.Vendor
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no per-request state apart from the cookie store, so all calls share one session.
 */
class FluxApiClient {
    /**
     * ACCEPT_ALL keeps every cookie the server sets, so the sign-in session cookie lands here
     * without any filtering.
     */
    private val cookieManager = CookieManager().apply {
        setCookiePolicy(CookiePolicy.ACCEPT_ALL)
    }

    init {
        // request never sets a Cookie header itself; HttpURLConnection picks cookies up only
        // through the default handler, so the session depends on this line. Creating a second
        // instance replaces the default with that instance's manager.
        CookieHandler.setDefault(cookieManager)
    }

    fun pingHealth(baseUrl: String) {
        // The body is discarded, so success simply means request did not throw.
        request(baseUrl = baseUrl, path = "/api/health", method = "GET")
    }

    fun signIn(baseUrl: String, email: String, password: String) {
        // Returns nothing: the session arrives as Set-Cookie headers that the installed manager
        // stores. A rejected login surfaces as IllegalStateException from request.
        val payload = JSONObject()
            .put("email", email)
            .put("password", password)
            .toString()

        request(baseUrl = baseUrl, path = "/api/auth/sign-in/email", method = "POST", body = payload)
    }

    fun signOut(baseUrl: String) {
        // Ends the session on the server only and leaves the local cookie store alone;
        // clearSession empties the store.
        request(baseUrl = baseUrl, path = "/api/auth/sign-out", method = "POST")
    }

    fun clearSession() {
        // Local only, with no network call.
        cookieManager.cookieStore.removeAll()
    }

    fun exportSessionCookies(): List<SessionCookie> {
        // One timestamp is stamped on every exported cookie so restoreSessionCookies can subtract
        // the time spent in storage.
        val now = System.currentTimeMillis()
        // Blank domain and path become null. maxAge is copied as is, and HttpCookie uses -1 for a
        // cookie with no expiry.
        return cookieManager.cookieStore.cookies.map { cookie ->
            SessionCookie(
                name = cookie.name,
                value = cookie.value,
                domain = cookie.domain?.takeIf { it.isNotBlank() },
                path = cookie.path?.takeIf { it.isNotBlank() },
                secure = cookie.secure,
                httpOnly = cookie.isHttpOnly,
                maxAgeSeconds = cookie.maxAge,
                persistedAtEpochMillis = now,
            )
        }
    }

    fun restoreSessionCookies(baseUrl: String, cookies: List<SessionCookie>) {
        // Clearing first makes restore a replacement rather than a merge. A blank base URL
        // therefore leaves the store empty.
        cookieManager.cookieStore.removeAll()
        val normalizedBase = baseUrl.trim()
        if (normalizedBase.isBlank()) return

        // A malformed base throws URISyntaxException here, after the store has already been
        // emptied.
        val uri = URI(normalizedBase)
        val now = System.currentTimeMillis()

        cookies.forEach { persisted ->
            val cookie = HttpCookie(persisted.name, persisted.value).apply {
                domain = persisted.domain
                path = persisted.path
                secure = persisted.secure
                isHttpOnly = persisted.httpOnly
            }

            // Shorten the stored lifetime by the time elapsed since the cookie was persisted.
            if (persisted.maxAgeSeconds >= 0) {
                // Example: maxAge 3600 and a cookie persisted ten minutes ago gives elapsed 600
                // and remaining 3000. If the clock now reads earlier than the stored time, elapsed
                // is coerced to 0 rather than extending the lifetime.
                val elapsedSeconds = ((now - persisted.persistedAtEpochMillis).coerceAtLeast(0L)) / 1000L
                val remainingAgeSeconds = persisted.maxAgeSeconds - elapsedSeconds
                // Expired cookies are dropped. A stored maxAge of 0 gives 0 - 0 = 0, so it is
                // dropped too.
                if (remainingAgeSeconds <= 0L) return@forEach
                cookie.maxAge = remainingAgeSeconds
            }

            // Each cookie is registered under the base URI; its own domain and path still decide
            // which requests it is sent with.
            cookieManager.cookieStore.add(uri, cookie)
        }
    }

    /**
     * The four GETs run in sequence, and any failure throws and aborts with no partial payload.
     * The user endpoint must return a "data" object, since getJSONObject throws when it is absent.
     * The list endpoints tolerate a missing array by using an empty one. The limits of 100 and 25
     * are fixed and no further pages are requested.
     */
    fun fetchBootstrap(baseUrl: String): BootstrapPayload {
        val meResponse = request(baseUrl = baseUrl, path = "/api/users/me", method = "GET")
        val currentUser = JSONObject(meResponse)
            .getJSONObject("data")
            .let(::parseUser)

        val vendorsResponse = request(baseUrl = baseUrl, path = "/api/vendors?limit=100", method = "GET")
        val vendors = (JSONObject(vendorsResponse)
            .optJSONArray("data") ?: JSONArray())
            .let(::parseVendors)

        val callsResponse = request(baseUrl = baseUrl, path = "/api/service-calls?limit=25", method = "GET")
        val serviceCalls = (JSONObject(callsResponse)
            .optJSONArray("data") ?: JSONArray())
            .let(::parseServiceCalls)

        val projectsResponse = request(baseUrl = baseUrl, path = "/api/projects?limit=25", method = "GET")
        val projects = (JSONObject(projectsResponse)
            .optJSONArray("data") ?: JSONArray())
            .let(::parseProjects)

        // crewLabel here replaces the "Field Crew" value that parseUser sets.
        return BootstrapPayload(
            currentUser = currentUser.copy(
                crewLabel = "Live Backend",
            ),
            vendors = vendors,
            serviceCalls = serviceCalls,
            projects = projects,
        )
    }

    /**
     * The local times are interpreted in the device zone and sent as UTC instants. For example,
     * 09:00 on a UTC+2 device becomes an ISO string ending in 07:00:00Z. durationMins is sent as
     * given and is not derived from start and end.
     */
    fun createTimeEntryForServiceCall(
        baseUrl: String,
        serviceCallId: String,
        techId: String,
        startTime: LocalDateTime,
        endTime: LocalDateTime,
        durationMins: Int,
        billable: Boolean,
        notes: String,
    ) {
        request(
            baseUrl = baseUrl,
            path = "/api/service-calls/$serviceCallId/time-entries",
            method = "POST",
            body = JSONObject()
                .put("techId", techId)
                .put("startTime", startTime.atZone(ZoneId.systemDefault()).toInstant().toString())
                .put("endTime", endTime.atZone(ZoneId.systemDefault()).toInstant().toString())
                .put("durationMins", durationMins)
                .put("billable", billable)
                .put("notes", notes)
                .toString(),
        )
    }

    /**
     * Same body as the service-call variant, except that phaseId is added only when it is
     * non-blank, so an empty phase is omitted rather than sent as "".
     */
    fun createTimeEntryForProject(
        baseUrl: String,
        projectId: String,
        phaseId: String?,
        techId: String,
        startTime: LocalDateTime,
        endTime: LocalDateTime,
        durationMins: Int,
        billable: Boolean,
        notes: String,
    ) {
        request(
            baseUrl = baseUrl,
            path = "/api/projects/$projectId/time-entries",
            method = "POST",
            body = JSONObject()
                .put("techId", techId)
                .put("startTime", startTime.atZone(ZoneId.systemDefault()).toInstant().toString())
                .put("endTime", endTime.atZone(ZoneId.systemDefault()).toInstant().toString())
                .put("durationMins", durationMins)
                .put("billable", billable)
                .put("notes", notes)
                .also { payload -> if (!phaseId.isNullOrBlank()) payload.put("phaseId", phaseId) }
                .toString(),
        )
    }

    /**
     * Sends a free-text material line with no catalog reference. unitCost defaults to 0.0.
     * org.json rejects NaN or infinite doubles with JSONException before any request is made.
     */
    fun createMaterialEntryForServiceCall(
        baseUrl: String,
        serviceCallId: String,
        description: String,
        quantity: Double,
        unitCost: Double = 0.0,
    ) {
        request(
            baseUrl = baseUrl,
            path = "/api/service-calls/$serviceCallId/material-entries",
            method = "POST",
            body = JSONObject()
                .put("adHocDescription", description)
                .put("quantity", quantity)
                .put("unitCost", unitCost)
                .toString(),
        )
    }

    /**
     * Identical body to the service-call variant; only the path differs.
     */
    fun createMaterialEntryForProject(
        baseUrl: String,
        projectId: String,
        description: String,
        quantity: Double,
        unitCost: Double = 0.0,
    ) {
        request(
            baseUrl = baseUrl,
            path = "/api/projects/$projectId/material-entries",
            method = "POST",
            body = JSONObject()
                .put("adHocDescription", description)
                .put("quantity", quantity)
                .put("unitCost", unitCost)
                .toString(),
        )
    }

    /**
     * type and refrigerantType are forwarded as raw strings with no checking in this class.
     */
    fun createRefrigerantLog(
        baseUrl: String,
        serviceCallId: String,
        type: String,
        refrigerantType: String,
        pounds: Double,
        notes: String,
    ) {
        request(
            baseUrl = baseUrl,
            path = "/api/service-calls/$serviceCallId/refrigerant-logs",
            method = "POST",
            body = JSONObject()
                .put("type", type)
                .put("refrigerantType", refrigerantType)
                .put("pounds", pounds)
                .put("notes", notes)
                .toString(),
        )
    }

    /**
     * Only the date part of expenseDate is sent, so the time is dropped. Category, expense type
     * and payment method are fixed values. Each link id is added only when non-blank, so both ids,
     * one of them or neither can be sent.
     */
    fun createExpense(
        baseUrl: String,
        description: String,
        amount: Double,
        expenseDate: LocalDateTime,
        serviceCallId: String?,
        projectId: String?,
        notes: String,
    ) {
        request(
            baseUrl = baseUrl,
            path = "/api/expenses",
            method = "POST",
            body = JSONObject()
                .put("description", description)
                .put("amount", amount)
                .put("expenseDate", expenseDate.toLocalDate().toString())
                .put("category", "OTHER")
                .put("expenseType", "JOB")
                .put("paymentMethod", "COMPANY_CARD")
                .put("notes", notes)
                .also { payload -> if (!serviceCallId.isNullOrBlank()) payload.put("serviceCallId", serviceCallId) }
                .also { payload -> if (!projectId.isNullOrBlank()) payload.put("projectId", projectId) }
                .toString(),
        )
    }

    /**
     * Builds the order in a single POST, with line items kept in list order and blank optional
     * fields omitted. It returns the new order's id, which submitPurchaseOrder needs as a separate
     * later step.
     */
    fun createPurchaseOrder(
        baseUrl: String,
        vendorId: String,
        serviceCallId: String?,
        projectId: String?,
        phaseId: String?,
        shippingAddress: String,
        vendorNotes: String,
        internalNotes: String,
        lineItems: List<PurchaseOrderLineDraft>,
    ): String {
        val responseBody = request(
            baseUrl = baseUrl,
            path = "/api/purchase-orders",
            method = "POST",
            body = JSONObject()
                .put("vendorId", vendorId)
                .put("vendorNotes", vendorNotes)
                .put("internalNotes", internalNotes)
                .put(
                    "lineItems",
                    JSONArray(lineItems.map { lineItem ->
                        JSONObject()
                            .put("description", lineItem.description)
                            .put("quantity", lineItem.quantity)
                            .put("unitCost", lineItem.unitCost)
                    }),
                )
                .also { payload -> if (!serviceCallId.isNullOrBlank()) payload.put("serviceCallId", serviceCallId) }
                .also { payload -> if (!projectId.isNullOrBlank()) payload.put("projectId", projectId) }
                .also { payload -> if (!phaseId.isNullOrBlank()) payload.put("phaseId", phaseId) }
                .also { payload -> if (shippingAddress.isNotBlank()) payload.put("shippingAddress", shippingAddress) }
                .toString(),
        )

        // Yields "" when the response has no data object or no id, so callers must treat an empty
        // result as "no id".
        return JSONObject(responseBody)
            .optJSONObject("data")
            ?.optString("id")
            .orEmpty()
    }

    /**
     * Posts to the submit action with no body, so request sends no Content-Type.
     */
    fun submitPurchaseOrder(
        baseUrl: String,
        purchaseOrderId: String,
    ) {
        request(
            baseUrl = baseUrl,
            path = "/api/purchase-orders/$purchaseOrderId/submit",
            method = "POST",
        )
    }

    /**
     * Joins the trimmed base and the path as plain strings, so the base must be a full
     * scheme-and-host URL. Returns the raw response text and leaves all parsing to the callers.
     */
    private fun request(
        baseUrl: String,
        path: String,
        method: String,
        body: String? = null,
    ): String {
        val normalizedBase = baseUrl.trim()
        val url = URL("$normalizedBase$path")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            setRequestProperty("Accept", "application/json")
            // Both timeouts are 15 seconds, applied separately to connecting and to each read.
            connectTimeout = 15_000
            readTimeout = 15_000
            useCaches = false
            doInput = true
        }

        // Opening the output stream commits the request headers, so Content-Type must be set
        // before writing. Bodies are always encoded as UTF-8.
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { output ->
                output.write(body.toByteArray(StandardCharsets.UTF_8))
            }
        }

        return try {
            // Reading responseCode performs the exchange and blocks until the status line arrives.
            val responseStream = if (connection.responseCode in 200..299) {
                connection.inputStream
            } else {
                // errorStream is null when an error response has no body, so the code falls back
                // to inputStream.
                connection.errorStream ?: connection.inputStream
            }

            // With no charset given, InputStreamReader uses the platform default charset, which is
            // UTF-8 on Android.
            val responseBody = BufferedReader(InputStreamReader(responseStream)).use { reader ->
                reader.readText()
            }

            // The body is read before the status check so the server's message can go into the
            // exception.
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException(extractErrorMessage(responseBody))
            }

            responseBody
        } finally {
            // Runs on both success and failure; by this point the body has been read in full.
            connection.disconnect()
        }
    }

    /**
     * Expects an error shape of {"error":{"message":...}}. A non-JSON body, a missing object or a
     * blank message all produce the generic text, because runCatching absorbs the JSONException.
     */
    private fun extractErrorMessage(payload: String): String {
        val parsed = runCatching {
            JSONObject(payload)
                .optJSONObject("error")
                ?.optString("message")
                ?.takeIf { it.isNotBlank() }
        }.getOrNull()

        return parsed ?: "Unexpected Flux response"
    }

    private fun parseUser(data: JSONObject): FieldUser {
        // Example: "FIELD_TECH" becomes "field tech" and then "Field tech". Only the first word is
        // capitalized, and a missing role yields "Technician".
        val role = data.optString("role", "TECHNICIAN")
            .replace('_', ' ')
            .lowercase()
            .replaceFirstChar { it.uppercase() }

        // A blank or missing email becomes null, while id and name fall back to fixed
        // placeholders.
        return FieldUser(
            id = data.optString("id", "live-user"),
            name = data.optString("name", "Flux User"),
            email = data.optString("email").ifBlank { null },
            role = role,
            crewLabel = "Field Crew",
        )
    }

    /**
     * Non-object entries are skipped, and a call with no id takes its array index as a string.
     * Missing scheduled times come back from parseDateTime as the current time.
     */
    private fun parseServiceCalls(array: JSONArray): List<ServiceCall> {
        val calls = mutableListOf<ServiceCall>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val customer = item.optJSONObject("customer")
            val location = item.optJSONObject("location")
            val equipment = item.optJSONArray("equipment") ?: JSONArray()
            // Only the first note becomes dispatchNote. The updated label keeps just the local
            // date of updatedAt after zone conversion.
            calls += ServiceCall(
                id = item.optString("id", "$index"),
                customerName = customer?.optString("name").orEmpty().ifBlank { "Customer" },
                locationName = location?.optString("name").orEmpty().ifBlank { "Service Location" },
                address = formatAddress(location),
                scheduledStart = parseDateTime(item.optString("scheduledStart")),
                scheduledEnd = parseDateTime(item.optString("scheduledEnd")),
                type = parseServiceCallType(item.optString("type")),
                priority = parsePriority(item.optString("priority")),
                status = parseServiceCallStatus(item.optString("status")),
                scopeSummary = item.optString("scopeNotes").ifBlank { "No scope notes were provided." },
                dispatchNote = item.optJSONArray("notes")
                    ?.optJSONObject(0)
                    ?.optString("content")
                    ?.takeIf { it.isNotBlank() }
                    ?: "No additional dispatch notes were provided.",
                lastUpdatedLabel = item.optString("updatedAt")
                    .takeIf { it.isNotBlank() }
                    ?.let { "Updated ${parseDateTime(it).toLocalDate()} from Flux" }
                    ?: "Updated from Flux",
                equipment = parseEquipment(equipment),
            )
        }
        return calls
    }

    /**
     * Non-object entries are skipped, and the fallback id embeds the array index.
     */
    private fun parseProjects(array: JSONArray): List<ProjectRecord> {
        val projects = mutableListOf<ProjectRecord>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val customer = item.optJSONObject("customer")
            val phases = item.optJSONArray("phases") ?: JSONArray()
            val counts = item.optJSONObject("_count")
            val punchList = item.optJSONArray("punchListItems")
            // openPunchItems prefers _count.punchListItems and falls back to the array's length,
            // then to 0. If _count exists without that key, optInt gives 0 even when the array is
            // present.
            projects += ProjectRecord(
                id = item.optString("id", "project-live-$index"),
                name = item.optString("name", "Project"),
                customerName = customer?.optString("name").orEmpty().ifBlank { "Customer" },
                status = parseProjectStatus(item.optString("status")),
                contractValue = item.optDouble("contractValue", 0.0),
                siteAddress = formatAddress(item.optJSONObject("location")),
                dailyLogSummary = item.optString("generalContractor")
                    .takeIf { it.isNotBlank() }
                    ?.let { "General contractor: $it" }
                    ?: "Live project synced from Flux.",
                openPunchItems = counts?.optInt("punchListItems") ?: punchList?.length() ?: 0,
                phases = parsePhases(phases),
            )
        }
        return projects
    }

    /**
     * Skips non-object entries; a blank name becomes "Vendor".
     */
    private fun parseVendors(array: JSONArray): List<Vendor> {
        val vendors = mutableListOf<Vendor>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            vendors += Vendor(
                id = item.optString("id", "vendor-live-$index"),
                name = item.optString("name").ifBlank { "Vendor" },
            )
        }
        return vendors
    }

    /**
     * label uses name, then model, then "Equipment". detail joins the non-blank manufacturer,
     * model and serial with " • ", so manufacturer M, model X1 and a blank serial give "M • X1".
     */
    private fun parseEquipment(array: JSONArray): List<Equipment> {
        val equipment = mutableListOf<Equipment>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            equipment += Equipment(
                id = item.optString("id", "$index"),
                label = item.optString("name").ifBlank { item.optString("model", "Equipment") },
                detail = listOf(
                    item.optString("manufacturer"),
                    item.optString("model"),
                    item.optString("serialNumber"),
                )
                    .filter { it.isNotBlank() }
                    .joinToString(" • ")
                    .ifBlank { "Field equipment synced from Flux." },
            )
        }
        return equipment
    }

    /**
     * Only the first cost code of each phase is kept, and a missing percentComplete becomes 0.
     */
    private fun parsePhases(array: JSONArray): List<ProjectPhase> {
        val phases = mutableListOf<ProjectPhase>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val firstCostCode = item.optJSONArray("costCodes")
                ?.optJSONObject(0)
                ?.optString("code")
                .orEmpty()
            phases += ProjectPhase(
                id = item.optString("id", "phase-$index"),
                name = item.optString("name", "Phase"),
                foreman = item.optString("foremanName").ifBlank { "Unassigned" },
                percentComplete = item.optInt("percentComplete", 0),
                costCode = firstCostCode.ifBlank { "" },
            )
        }
        return phases
    }

    /**
     * Matching ignores case and surrounding spaces. optString yields "" rather than null here, and
     * blank or unknown values map to Reactive.
     */
    private fun parseServiceCallType(rawValue: String?): ServiceCallType {
        return when (rawValue?.trim()?.uppercase()) {
            "MAINTENANCE", "PM" -> ServiceCallType.PM
            "CALLBACK" -> ServiceCallType.Callback
            else -> ServiceCallType.Reactive
        }
    }

    /**
     * Anything other than LOW, HIGH or EMERGENCY, including "MEDIUM" and blank, maps to Medium.
     */
    private fun parsePriority(rawValue: String?): Priority {
        return when (rawValue?.trim()?.uppercase()) {
            "LOW" -> Priority.Low
            "HIGH" -> Priority.High
            "EMERGENCY" -> Priority.Emergency
            else -> Priority.Medium
        }
    }

    /**
     * "SCHEDULED" has no branch of its own; it reaches Scheduled through the else branch, as does
     * any unknown value.
     */
    private fun parseServiceCallStatus(rawValue: String?): ServiceCallStatus {
        return when (rawValue?.trim()?.uppercase()) {
            "UNASSIGNED" -> ServiceCallStatus.Unassigned
            "EN_ROUTE" -> ServiceCallStatus.EnRoute
            "IN_PROGRESS" -> ServiceCallStatus.InProgress
            "ON_HOLD" -> ServiceCallStatus.OnHold
            "PENDING_REVIEW" -> ServiceCallStatus.PendingReview
            "COMPLETE" -> ServiceCallStatus.Complete
            "INVOICED" -> ServiceCallStatus.Invoiced
            "CANCELLED" -> ServiceCallStatus.Cancelled
            else -> ServiceCallStatus.Scheduled
        }
    }

    /**
     * Both closed spellings map to ClosedOut, and "ACTIVE" or any unknown value maps to Active.
     */
    private fun parseProjectStatus(rawValue: String?): ProjectStatus {
        return when (rawValue?.trim()?.uppercase()) {
            "PLANNING" -> ProjectStatus.Planning
            "PUNCH_LIST" -> ProjectStatus.PunchList
            "ON_HOLD" -> ProjectStatus.OnHold
            "CLOSED", "CLOSED_OUT" -> ProjectStatus.ClosedOut
            else -> ProjectStatus.Active
        }
    }

    /**
     * A blank value becomes the current time instead of failing. For example, a value ending in
     * T14:00:00+02:00 on a UTC device becomes 12:00 local time. A string with no offset is read as
     * device-local time.
     */
    private fun parseDateTime(rawValue: String?): LocalDateTime {
        if (rawValue.isNullOrBlank()) return LocalDateTime.now()

        // Try offset, then instant, then local formats; fall back to the current time.
        return runCatching { OffsetDateTime.parse(rawValue).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime() }
            .recoverCatching { Instant.parse(rawValue).atZone(ZoneId.systemDefault()).toLocalDateTime() }
            .recoverCatching { LocalDateTime.parse(rawValue) }
            .getOrElse { LocalDateTime.now() }
    }

    /**
     * Returns a single display line and never an empty string.
     */
    private fun formatAddress(location: JSONObject?): String {
        if (location == null) return "Address unavailable"

        // A non-blank combined "address" field wins outright; the return inside let exits
        // formatAddress directly.
        location.optString("address").takeIf { it.isNotBlank() }?.let { return it }

        // The first non-blank of the three street keys is used.
        val street = listOf(
            location.optString("street"),
            location.optString("street1"),
            location.optString("addressLine1"),
        ).firstOrNull { it.isNotBlank() }.orEmpty()

        // zipCode takes precedence over postalCode. City, state and code are joined with spaces,
        // and the part becomes null if all are blank.
        val cityState = listOf(
            location.optString("city"),
            location.optString("state"),
            listOf(
                location.optString("zipCode"),
                location.optString("postalCode"),
            ).firstOrNull { it.isNotBlank() }.orEmpty(),
        )
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .takeIf { it.isNotBlank() }

        // Example: street S, city C, state ST and zip Z give "S, C ST Z". If both parts are
        // missing, the result is "Address unavailable".
        return listOfNotNull(street.takeIf { it.isNotBlank() }, cityState)
            .joinToString(", ")
            .ifBlank { "Address unavailable" }
    }
}
