/*
 * Taps through MainActivity on preview data with no server, from the tabs to the detail screens
 * and the edits they allow. Each test gets a fresh activity from the compose rule. Effects of an
 * edit are checked on other screens in the same test, such as Inbox & Alerts or Home. The
 * clock-dependent next dispatch is worked out from PreviewFixtures with the same rule the test
 * expects Home to use. One test replaces the activity's content with a detail screen alone to
 * reach ids that no tap can open.
 */
package com.lormerix.android

import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.isToggleable
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lormerix.android.data.AppState
import com.lormerix.android.model.PreviewFixtures
import com.lormerix.android.ui.ProjectDetailScreen
import com.lormerix.android.ui.ServiceCallDetailScreen
import com.lormerix.android.ui.theme.FluxCream
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The preview-data jobs, driven through MainActivity as a user taps through them.
 */
@RunWith(AndroidJUnit4::class)
// Robolectric's default width: at 411dp a text field inside a dialog never lets it idle.
@Config(qualifiers = "w320dp-h1600dp")
class PreviewJobsTest {
    /**
     * A new MainActivity per test, so edits made in one test do not carry into the next.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsThePreviewShellInTheAppTheme() {
        rule.shows("Field Home")
        listOf("Home", "Dispatches", "Projects", "Timesheet", "More").forEach { rule.shows(it) }
        // LormeRixTheme paints the status bar with its light background.
        assertEquals(FluxCream.toArgb(), rule.activity.window.statusBarColor)
    }

    @Test
    fun tabsOpenTheirScreens() {
        rule.tap("Dispatches")
        rule.shows("Every service call on the board, in scheduled order.")
        rule.tap("Projects")
        rule.shows("Jobsites, phases, and punch for the crew.")
        rule.tap("Timesheet")
        rule.shows("Weekly Timesheet")
        rule.tap("More")
        rule.shows("Crew profile, preferences, and backend controls for the Android client.")
        rule.tap("Home")
        rule.shows("Field Home")
    }

    /**
     * Home's crew, projects and vendors come from the preview data.
     */
    @Test
    fun homeShowsCrewSyncNextDispatchProjectsAndOrders() {
        rule.shows("Casey Holt")
        rule.shows("Service Technician • Service Crew A")
        rule.shows("Preview Data")
        val now = LocalDateTime.now()
        // Picks the first call whose scheduled end is not before now, falling back to the first
        // call when all have ended, so the test holds at any time of day.
        val next = PreviewFixtures.serviceCalls.firstOrNull { !it.scheduledEnd.isBefore(now) } ?: PreviewFixtures.serviceCalls.first()
        rule.shows("Lakeshore Tower Renovation")
        rule.shows("North Market TI")
        listOf("Johnstone Supply", "Grainger", "Carrier Enterprise").forEach { rule.shows(it) }
        rule.shows(next.customerName)
        rule.tap(next.customerName)
        rule.shows("Current: ${next.status.label}")
        rule.back()
        rule.tap("Lakeshore Tower Renovation")
        rule.shows("Project Detail")
    }

    @Test
    fun dispatchesListEveryCallInScheduledOrderAndOpenIt() {
        rule.tap("Dispatches")
        val names = listOf("Crescent Medical Plaza", "South Loop Retail Center", "Westgate Condos")
        // fetchSemanticsNode needs exactly one node per name; y grows down the screen.
        val tops = names.map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        // Equal to its sorted copy only if the three names appear top to bottom in this order.
        assertEquals(tops.sorted(), tops)
        rule.tap("Westgate Condos")
        rule.shows("Boiler Room")
    }

    @Test
    fun projectsListEveryProjectAndOpenIt() {
        rule.tap("Projects")
        rule.shows("Lakeshore Tower Renovation")
        rule.tap("North Market TI")
        rule.shows("Brightline Development")
        rule.shows("Project Detail")
    }

    @Test
    fun serviceCallDetailChangesStatusAndScope() {
        rule.tap("Dispatches")
        rule.tap("Crescent Medical Plaza")
        rule.shows("Customer reports the east wing loses cooling every afternoon. Call onsite contact before roof access.")
        rule.tap("Change Status")
        rule.tap("On Hold")
        rule.shows("Current: On Hold")

        // Resolved only when used, so it can be taken before Edit Scope opens the field it finds.
        val scopeField = rule.onAllNodesWithText("Scope").onFirst()
        rule.tap("Edit Scope")
        scopeField.performTextClearance()
        // Saving a cleared field must leave the old scope in place.
        rule.tap("Save")
        // A blank scope is ignored.
        rule.shows("Investigate intermittent cooling loss on RTU-4 and verify condensate safety circuit.")
        rule.tap("Edit Scope")
        scopeField.performTextReplacement("Replace the RTU-4 float switch.")
        rule.tap("Save")
        rule.shows("Replace the RTU-4 float switch.")
        // The equipment and order sections still show after the scope change.
        rule.shows("RTU-4")
        rule.shows("PO-2048 - $684")

        rule.back()
        rule.tap("More")
        rule.tap("Inbox & Alerts")
        // The status change and the scope edit each add an inbox entry.
        rule.shows("Crescent Medical Plaza marked On Hold")
        rule.shows("Work description updated")
    }

    @Test
    fun projectDetailShowsOverviewPhasesDailyLogAndOrders() {
        rule.tap("Projects")
        rule.tap("Lakeshore Tower Renovation")
        rule.shows("600 N Lake Shore Dr, Chicago, IL")
        rule.shows("Riser Rough-In")
        rule.shows("Progress 72%")
        rule.shows("Rough-in continuing on floors 14-16. Waiting on final hanger stock for east riser.")
        rule.shows("PO-2059 • Approved")
        rule.shows("$1,448")
        rule.back()
        rule.shows("Jobsites, phases, and punch for the crew.")
    }

    @Test
    fun unknownIdsShowMissingRecords() {
        // setContent must run on the main thread; it replaces MainActivity's screen with a single
        // detail screen on a new AppState.
        rule.runOnUiThread {
            rule.activity.setContent {
                // An id the preview data doesn't hold, so the screen's missing-record text shows.
                ServiceCallDetailScreen(AppState(), "svc-404", onBack = {}, onOpenWorkflow = { _, _ -> })
            }
        }
        rule.shows("Dispatch missing.")
        rule.runOnUiThread {
            rule.activity.setContent {
                ProjectDetailScreen(AppState(), "prj-404", onBack = {}, onOpenWorkflow = { _, _ -> })
            }
        }
        rule.shows("Project missing.")
    }

    @Test
    fun timesheetTotalsWeeksAndSubmits() {
        rule.tap("Timesheet")
        // hasAnySibling ties each figure to its label; the total 41.3 is billable 37.5 plus
        // non-billable 3.8.
        rule.onNode(hasText("41.3 h") and hasAnySibling(hasText("Total"))).assertExists()
        rule.onNode(hasText("37.5 h") and hasAnySibling(hasText("Billable"))).assertExists()
        rule.onNode(hasText("3.8 h") and hasAnySibling(hasText("Non-Bill"))).assertExists()
        // The week before holds no hours, so Submit is disabled there.
        rule.tap("Previous")
        rule.onNode(hasText("0.0 h") and hasAnySibling(hasText("Total"))).assertExists()
        rule.onNodeWithText("Submit Weekly Timesheet").assertIsNotEnabled()
        // Back to the current week, where Submit is enabled.
        rule.tap("Next")
        rule.tap("Submit Weekly Timesheet")
        rule.shows("Already submitted")
        rule.shows("Submitted")
        rule.tap("More")
        rule.tap("Inbox & Alerts")
        rule.shows("Timesheet submitted")
    }

    @Test
    fun moreShowsProfileInboxQueueAndSwitchesBackend() {
        rule.tap("More")
        rule.shows("casey.holt@fieldcrew.example")
        rule.shows("Service Crew A")
        // The preview data starts with queued items, shown on More.
        rule.shows("3 items waiting")
        rule.onNode(isToggleable()).performClick()
        // Live mode with a cleared URL, so Connect & Sync must refuse it.
        rule.onNodeWithText("API Base URL").performTextClearance()
        rule.tap("Connect & Sync")
        // A blank URL is refused, and live mode asks for a sign-in.
        rule.shows("Enter a valid Flux API URL first.")
        rule.tap("Use Preview Data")
        rule.shows("Field Home")
        rule.tap("More")
        rule.shows("Use Preview")
        // Forget Session is only offered in live mode, so no node may match here.
        assertTrue(rule.onAllNodesWithText("Forget Session").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun inboxListsItemsAndGoesBackToMore() {
        rule.tap("More")
        rule.tap("Inbox & Alerts")
        rule.shows("Dispatch updated")
        rule.shows("PO approved")
        rule.shows("Timesheet reminder")
        rule.back()
        // Back from the inbox lands on More, whose header this is.
        rule.shows("Field Center")
    }
}
