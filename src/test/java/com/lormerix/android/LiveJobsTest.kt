/*
 * Runs MainActivity against a FluxStubServer that each test starts on a free port. The server
 * seeds from stubs/flux-data.json and writes records to a file in this test's temporary folder.
 * connectLive points the app at that port and signIn fills the form. Tests then read back what the
 * server stored through flux.stored, and single() checks that each write arrived exactly once. Two
 * tests skip the UI and drive their own AppState to reach overlapping syncs and a refused submit.
 * stopFlux stops the server and restores the default time zone.
 */
package com.lormerix.android

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lormerix.android.data.AppState
import com.lormerix.android.model.PurchaseOrderDraft
import com.lormerix.android.model.PurchaseOrderLineDraft
import com.lormerix.android.model.SyncState
import com.lormerix.stubs.FluxStubServer
import java.io.File
import java.net.CookieHandler
import java.net.URI
import java.util.TimeZone
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The live jobs through MainActivity, against the Flux stand-in started here.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h1600dp")
class LiveJobsTest {
    /**
     * Launches MainActivity; the shows, tap, type and awaits steps all go through this rule.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Gives each test its own store file, so records from one test never count in another's
     * flux.stored.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Built in startFlux because folder.root is only usable once the TemporaryFolder rule has
     * created the folder.
     */
    private lateinit var flux: FluxStubServer
    /**
     * The port start(0) reports; kept so connectLive and later flux.start(port) restarts use the
     * same address the app has saved.
     */
    private var port = 0

    @Before
    fun startFlux() {
        flux = FluxStubServer(File("stubs/flux-data.json"), File(folder.root, "flux-store.json"))
        port = flux.start(0)
    }

    @After
    fun stopFlux() {
        flux.stop()
        // Null makes the JVM fall back to its system zone, undoing the zone the first test sets.
        TimeZone.setDefault(null)
    }

    private fun connectLive() {
        // The live controls sit on More; onNode fails unless exactly one toggleable node, taken as
        // the backend switch, is on screen.
        rule.tap("More")
        rule.onNode(isToggleable()).performClick()
        rule.type("API Base URL", "http://127.0.0.1:$port")
        rule.tap("Connect & Sync")
    }

    private fun signIn(password: String = "flux-field-1") {
        // Typed with capitals and a trailing space; the restart test later expects it shown
        // lowercased and trimmed.
        rule.type("Email", "Jordan.Reyes@fieldcrew.example ")
        rule.type("Password", password)
        rule.tap("Sign In")
    }

    /**
     * Needs a service call's detail screen open, where Time is a workflow row; the 2 hours reach
     * the server as durationMins 120.
     */
    private fun logTime(notes: String) {
        rule.tap("Time")
        rule.type("Hours", "2")
        rule.type("Notes", notes)
        rule.tap("Save Time")
    }

    /** An AppState of its own, signed in to the stand-in, for what the one-line forms can't reach. */
    private fun signedInAppState() = AppState().apply {
        // Live mode and the URL must be set before signIn, which talks to the server at this port.
        useLiveBackend = true
        apiBaseUrl = "http://127.0.0.1:$port"
        runBlocking { signIn("jordan.reyes@fieldcrew.example", "flux-field-1") }
    }

    /**
     * Two lines worth 6 × 9.5 = 57 and 2 × 12 = 24; shared by both AppState-level tests.
     */
    private val order = PurchaseOrderDraft(
        vendorId = "vendor-united", projectId = "proj-77", shippingAddress = "", vendorNotes = "", internalNotes = "",
        lineItems = listOf(
            PurchaseOrderLineDraft(description = "Duct sealant", quantity = 6.0, unitCost = 9.5),
            PurchaseOrderLineDraft(description = "Foil tape", quantity = 2.0, unitCost = 12.0),
        ),
    )

    /** Waits until the workflow's queue is empty again: the write went out. */
    private fun awaitSent() {
        // Matches part of the queue message and fails by timeout if the write never leaves the
        // queue.
        rule.awaits("will sync to Flux immediately", substring = true)
    }

    @Test
    fun signInLoadsTheServersCrewCallsAndProjects() {
        // Flux sends UTC times; the device shows them in its own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"))
        // Tapping Sign In with both fields blank shows the empty-input message before any request
        // is made.
        connectLive()
        rule.shows("Sign in to connect this Android field client to Flux.")
        rule.tap("Sign In")
        rule.shows("Enter your email and password to continue.")
        // A wrong password is refused before the right one signs in.
        signIn(password = "not-the-password")
        rule.shows("Invalid email or password.")
        signIn()
        rule.shows("Jordan Reyes")
        rule.shows("Lead technician • Live Backend")
        rule.tap("Projects")
        rule.shows("Canal Street Lofts")
        rule.tap("Dispatches")
        rule.shows("Riverside Clinic")
        // The window is shown in the zone set above, not in UTC.
        rule.shows("8:00 AM - 10:00 AM")
        rule.tap("Harbor Point Offices")
        rule.shows("Badge in at the loading dock.")
        rule.shows("Trane • CVHF • L09K41")
    }

    /**
     * Each save is followed by awaitSent, so writes leave one at a time before the next form
     * opens.
     */
    @Test
    fun fieldWritesReachFlux() {
        connectLive()
        signIn()
        rule.tap("Dispatches")
        rule.tap("Harbor Point Offices")
        logTime("Strainer cleaned")
        awaitSent()
        // Back returns to the call's detail screen, where the next workflow row is.
        rule.back()
        rule.tap("Materials")
        rule.type("Item", "Strainer gasket")
        rule.type("Quantity", "1")
        rule.tap("Save Material")
        awaitSent()
        rule.back()
        rule.tap("Refrigerant")
        rule.type("Refrigerant Type", "R-134a")
        rule.type("Pounds", "3")
        rule.tap("Save Refrigerant Log")
        awaitSent()
        rule.back()
        rule.tap("Expenses")
        rule.type("Vendor", "City Parking")
        rule.type("Amount", "12")
        rule.type("Category", "Parking")
        rule.tap("Save Expense")
        awaitSent()
        rule.tap("Projects")
        rule.tap("Canal Street Lofts")
        rule.tap("Create Project Purchase Order")
        rule.tap("United Refrigeration")
        rule.type("Line Description", "Duct sealant")
        rule.type("Quantity", "6")
        rule.type("Unit Cost", "9.5")
        rule.tap("Submit")
        rule.tap("Home")
        // The purchase order has no awaitSent, so the test waits for Home to report the whole
        // queue synced.
        rule.awaits("Synced")

        // single() fails on zero or several records, so every check below also rules out a write
        // sent twice.
        val time = flux.stored("timeEntries").single()
        assertEquals(listOf("call-501", "user-jr", 120), listOf(time["serviceCallId"], time["techId"], time["durationMins"]))
        assertEquals("Strainer gasket", flux.stored("materialEntries").single()["adHocDescription"])
        val refrigerant = flux.stored("refrigerantLogs").single()
        // getDouble reads the number whatever JSON type it came as; "added" is what the app sends
        // when no action is tapped.
        assertEquals(listOf("added", 3.0), listOf(refrigerant["type"], refrigerant.getDouble("pounds")))
        assertEquals("City Parking - Parking", flux.stored("expenses").single()["description"])
        // A phaseId is expected even though no phase was tapped on the form.
        val order = flux.stored("purchaseOrders").single()
        assertEquals(
            listOf("vendor-united", "proj-77", "ph-77-1", "PENDING_APPROVAL"),
            listOf(order["vendorId"], order["projectId"], order["phaseId"], order["status"]),
        )
    }

    @Test
    fun aWriteThatFailsStaysQueuedUntilTheNextSync() {
        connectLive()
        signIn()
        // Stopped after sign-in, so the session exists but the time entry's sync gets a refused
        // connection.
        flux.stop()
        rule.tap("Dispatches")
        rule.tap("Harbor Point Offices")
        logTime("Logged while Flux was down")
        rule.shows("1 labor time update(s) are queued on this device and will retry after Flux reconnects.")
        rule.back()
        rule.tap("More")
        // The error reaches the More screen only after the failed sync, so this waits rather than
        // checks at once.
        rule.awaits("Backend Error • Connection refused")
        rule.shows("Attention Needed")
        assertEquals(0, flux.stored("timeEntries").size)

        // Same port, so the URL the app saved reaches the restarted server and Connect & Sync
        // retries the queued entry.
        flux.start(port)
        rule.tap("Connect & Sync")
        rule.awaits("Synced")
        assertEquals("Logged while Flux was down", flux.stored("timeEntries").single()["notes"])
    }

    @Test
    fun overlappingSavesSendEachWriteOnceAndWhole() = runBlocking {
        val appState = signedInAppState()
        // The second save starts its sync while the first one's request is still out.
        listOf(
            launch { appState.createPurchaseOrder(order, submit = false) },
            launch { appState.addTimeEntry(serviceCallId = "call-501", durationHours = 1.0, billable = true, notes = "Strainer cleaned") },
        ).joinAll()

        assertEquals(SyncState.Synced, appState.syncState)
        assertEquals(1, flux.stored("timeEntries").size)
        // Both lines arrive in one order, in their draft order, so the order was neither split nor
        // sent twice.
        assertEquals(listOf("Duct sealant", "Foil tape"), flux.stored("purchaseOrders").single().getJSONArray("lineItems").let { lines ->
            (0 until lines.length()).map { lines.getJSONObject(it)["description"] }
        })
    }

    @Test
    fun anOrderWhoseSubmitFailedIsSubmittedNotCreatedAgain() = runBlocking {
        val appState = signedInAppState()
        // The handler in place now holds the session cookie; the replacement below delegates to
        // it.
        val cookies = CookieHandler.getDefault()
        // Flux refuses the submit: its request goes without the session.
        CookieHandler.setDefault(object : CookieHandler() {
            // An empty map for any path ending in /submit sends that request without the session
            // cookie; every other request still carries it.
            override fun get(uri: URI, headers: Map<String, List<String>>): Map<String, List<String>> =
                if (uri.path.endsWith("/submit")) emptyMap() else cookies.get(uri, headers)
            override fun put(uri: URI, headers: Map<String, List<String>>) = cookies.put(uri, headers)
        })
        appState.createPurchaseOrder(order, submit = true)
        // The create went through, so the one pending operation left is the submit, holding the
        // server's refusal.
        assertEquals("Sign in to continue.", appState.pendingSyncOperations.single().lastError)

        CookieHandler.setDefault(cookies)
        // With cookies restored, applying the settings syncs the queue again.
        appState.applyBackendSettings()
        assertEquals(SyncState.Synced, appState.syncState)
        // One stored order with the submitted status shows the retry only submitted, with no
        // second create.
        assertEquals("PENDING_APPROVAL", flux.stored("purchaseOrders").single()["status"])
    }

    @Test
    fun aRestartResumesTheSessionAndForgetSessionEndsIt() {
        connectLive()
        signIn()
        rule.tap("Timesheet")
        rule.tap("Submit Weekly Timesheet")
        // Recreating the activity rebuilds its UI; the submitted timesheet must still show through
        // the resumed session.
        rule.activityRule.scenario.recreate()
        rule.shows("Already submitted")
        rule.tap("Home")
        rule.shows("Jordan Reyes")
        // A start while Flux can't be reached keeps the session for the next one.
        flux.stop()
        // A start while the server is down shows the connection error; the next test line expects
        // the session to survive it.
        rule.activityRule.scenario.recreate()
        rule.awaits("Connection refused", substring = true)
        flux.start(port)
        rule.activityRule.scenario.recreate()
        rule.tap("Home")
        rule.shows("Jordan Reyes")
        rule.tap("More")
        // After this, a recreate must land on the sign-in prompt, so forgetting the session
        // outlives the activity.
        rule.tap("Forget Session")
        rule.shows("Signed out. Sign in to reconnect to Flux.")
        rule.activityRule.scenario.recreate()
        rule.shows("Sign in to connect this Android field client to Flux.")
        // The email of the last sign-in is kept.
        rule.shows("jordan.reyes@fieldcrew.example")
    }
}
