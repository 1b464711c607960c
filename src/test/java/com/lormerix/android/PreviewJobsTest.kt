package com.lormerix.android

import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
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
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun tap(text: String) {
        shows(text)
        rule.onNodeWithText(text).performClick()
    }

    private fun scrollTo(text: String) {
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
    }

    private fun shows(text: String) {
        if (rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) scrollTo(text)
        rule.onNodeWithText(text).assertExists()
    }

    @Test
    fun startShowsThePreviewShellInTheAppTheme() {
        shows("Field Home")
        listOf("Home", "Dispatches", "Projects", "Timesheet", "More").forEach(::shows)
        // LormeRixTheme paints the status bar with its light background.
        assertEquals(FluxCream.toArgb(), rule.activity.window.statusBarColor)
    }

    @Test
    fun tabsOpenTheirScreens() {
        tap("Dispatches")
        shows("Every service call on the board, in scheduled order.")
        tap("Projects")
        shows("Jobsites, phases, and punch for the crew.")
        tap("Timesheet")
        shows("Weekly Timesheet")
        tap("More")
        shows("Crew profile, preferences, and backend controls for the Android client.")
        tap("Home")
        shows("Field Home")
    }

    @Test
    fun homeShowsCrewSyncNextDispatchProjectsAndOrders() {
        shows("Casey Holt")
        shows("Service Technician • Service Crew A")
        shows("Preview Data")
        val now = LocalDateTime.now()
        val next = PreviewFixtures.serviceCalls.firstOrNull { !it.scheduledEnd.isBefore(now) } ?: PreviewFixtures.serviceCalls.first()
        shows("Lakeshore Tower Renovation")
        shows("North Market TI")
        listOf("Johnstone Supply", "Grainger", "Carrier Enterprise").forEach(::shows)
        shows(next.customerName)
        tap(next.customerName)
        shows("Current: ${next.status.label}")
        rule.onNodeWithContentDescription("Back").performClick()
        tap("Lakeshore Tower Renovation")
        shows("Project Detail")
    }

    @Test
    fun dispatchesListEveryCallInScheduledOrderAndOpenIt() {
        tap("Dispatches")
        val names = listOf("Crescent Medical Plaza", "South Loop Retail Center", "Westgate Condos")
        val tops = names.map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertEquals(tops.sorted(), tops)
        tap("Westgate Condos")
        shows("Boiler Room")
    }

    @Test
    fun projectsListEveryProjectAndOpenIt() {
        tap("Projects")
        shows("Lakeshore Tower Renovation")
        tap("North Market TI")
        shows("Brightline Development")
        shows("Project Detail")
    }

    @Test
    fun serviceCallDetailChangesStatusAndScope() {
        tap("Dispatches")
        tap("Crescent Medical Plaza")
        shows("Customer reports the east wing loses cooling every afternoon. Call onsite contact before roof access.")
        tap("Change Status")
        tap("On Hold")
        shows("Current: On Hold")

        val scopeField = rule.onAllNodesWithText("Scope").onFirst()
        tap("Edit Scope")
        scopeField.performTextClearance()
        tap("Save")
        // A blank scope is ignored.
        shows("Investigate intermittent cooling loss on RTU-4 and verify condensate safety circuit.")
        tap("Edit Scope")
        scopeField.performTextReplacement("Replace the RTU-4 float switch.")
        tap("Save")
        shows("Replace the RTU-4 float switch.")
        shows("RTU-4")
        shows("PO-2048 - $684")

        rule.onNodeWithContentDescription("Back").performClick()
        tap("More")
        tap("Inbox & Alerts")
        shows("Crescent Medical Plaza marked On Hold")
        shows("Work description updated")
    }

    @Test
    fun projectDetailShowsOverviewPhasesDailyLogAndOrders() {
        tap("Projects")
        tap("Lakeshore Tower Renovation")
        shows("600 N Lake Shore Dr, Chicago, IL")
        shows("Riser Rough-In")
        shows("Progress 72%")
        shows("Rough-in continuing on floors 14-16. Waiting on final hanger stock for east riser.")
        shows("PO-2059 • Approved")
        shows("$1,448")
        rule.onNodeWithContentDescription("Back").performClick()
        shows("Jobsites, phases, and punch for the crew.")
    }

    @Test
    fun unknownIdsShowMissingRecords() {
        rule.runOnUiThread {
            rule.activity.setContent {
                ServiceCallDetailScreen(AppState(), "svc-404", onBack = {}, onOpenWorkflow = { _, _ -> })
            }
        }
        shows("Dispatch missing.")
        rule.runOnUiThread {
            rule.activity.setContent {
                ProjectDetailScreen(AppState(), "prj-404", onBack = {}, onOpenWorkflow = { _, _ -> })
            }
        }
        shows("Project missing.")
    }

    @Test
    fun timesheetTotalsWeeksAndSubmits() {
        tap("Timesheet")
        rule.onNode(hasText("41.3 h") and hasAnySibling(hasText("Total"))).assertExists()
        rule.onNode(hasText("37.5 h") and hasAnySibling(hasText("Billable"))).assertExists()
        rule.onNode(hasText("3.8 h") and hasAnySibling(hasText("Non-Bill"))).assertExists()
        tap("Previous")
        rule.onNode(hasText("0.0 h") and hasAnySibling(hasText("Total"))).assertExists()
        rule.onNodeWithText("Submit Weekly Timesheet").assertIsNotEnabled()
        tap("Next")
        scrollTo("Submit Weekly Timesheet")
        tap("Submit Weekly Timesheet")
        shows("Already submitted")
        shows("Submitted")
        tap("More")
        tap("Inbox & Alerts")
        shows("Timesheet submitted")
    }

    @Test
    fun moreShowsProfileInboxQueueAndSwitchesBackend() {
        tap("More")
        shows("casey.holt@fieldcrew.example")
        shows("Service Crew A")
        shows("3 items waiting")
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("API Base URL").performTextClearance()
        tap("Connect & Sync")
        // A blank URL is refused, and live mode asks for a sign-in.
        shows("Enter a valid Flux API URL first.")
        tap("Use Preview Data")
        shows("Field Home")
        tap("More")
        shows("Use Preview")
        assertTrue(rule.onAllNodesWithText("Forget Session").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun inboxListsItemsAndGoesBackToMore() {
        tap("More")
        tap("Inbox & Alerts")
        shows("Dispatch updated")
        shows("PO approved")
        shows("Timesheet reminder")
        rule.onNodeWithContentDescription("Back").performClick()
        shows("Field Center")
    }
}
