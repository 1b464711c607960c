/*
 * Runs each field workflow on preview data: open a seeded service call or project, fill its form
 * through the shared steps, and check the saved record. openServiceCall and openProject lead to
 * the two detail screens that hold the workflow rows. showsRecord needs the record's title and its
 * badge as siblings of one node, so the same text elsewhere on screen does not pass. Comments note
 * the defaults the app fills in for fields left blank. The last test checks that a refused entry
 * adds no row.
 */
package com.lormerix.android

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The nine field workflows, each reached by tapping its row on a detail screen.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h1600dp")
class WorkflowJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openServiceCall() {
        rule.tap("Dispatches")
        rule.tap("Crescent Medical Plaza")
    }

    private fun openProject() {
        rule.tap("Projects")
        rule.tap("Lakeshore Tower Renovation")
    }

    /**
     * onNode fails unless exactly one node has this title next to this badge.
     */
    private fun showsRecord(title: String, badge: String) {
        rule.onNode(hasText(title) and hasAnySibling(hasText(badge))).assertExists()
    }

    @Test
    fun timeIsLoggedOnAServiceCall() {
        openServiceCall()
        rule.tap("Time")
        rule.type("Hours", "1.5")
        rule.type("Notes", "Replaced the RTU-4 contactor")
        rule.tap("Save Time")
        // Left untouched, the entry counts as billable.
        showsRecord("1.5 h", "Billable")
        // The note is listed with a bullet, so part of the row's text is matched.
        rule.shows("• Replaced the RTU-4 contactor", substring = true)
    }

    @Test
    fun materialsAreTrackedOnAProject() {
        openProject()
        rule.tap("Materials")
        rule.type("Item", "Copper fittings")
        rule.type("Quantity", "4")
        rule.tap("Save Material")
        // A blank unit becomes "ea".
        showsRecord("Copper fittings", "4.0 ea")
    }

    @Test
    fun photosAreCapturedOnAProject() {
        openProject()
        rule.tap("Project Photos")
        rule.type("Title", "Riser sleeve gap")
        // Issue is one of the photo categories; the saved photo carries it as its badge.
        rule.tap("Issue")
        rule.tap("Save Photo")
        showsRecord("Riser sleeve gap", "Issue")
    }

    @Test
    fun refrigerantIsLoggedOnAServiceCall() {
        openServiceCall()
        rule.tap("Refrigerant")
        rule.tap("Recovered")
        rule.type("Refrigerant Type", "R-22")
        rule.type("Pounds", "2.5")
        rule.tap("Save Refrigerant Log")
        // The badge shows the tapped action and the title joins pounds and type.
        showsRecord("2.5 lb R-22", "Recovered")
    }

    @Test
    fun expensesAreCapturedOnAServiceCall() {
        openServiceCall()
        rule.tap("Expenses")
        rule.type("Vendor", "Home Depot")
        rule.type("Amount", "19.99")
        rule.type("Category", "Fuel")
        rule.tap("Save Expense")
        // 19.99 is shown to the cent, and a new expense waits for approval.
        showsRecord("Home Depot • $19.99", "Pending Approval")
    }

    @Test
    fun purchaseOrdersAreSubmittedFromAProjectAndSavedFromACall() {
        openProject()
        rule.tap("Create Project Purchase Order")
        rule.tap("Grainger")
        rule.tap("Mechanical Room Tie-In")
        rule.type("Line Description", "Hanger rod")
        rule.type("Quantity", "10")
        rule.type("Unit Cost", "2.5")
        // One line of 10 × 2.5 gives the $25 total expected below.
        rule.tap("Submit")
        // Back on the project, and on Home with the project and phase as its context.
        rule.shows("$25")
        rule.shows("• Pending Approval", substring = true)
        rule.back()
        rule.tap("Home")
        // Home shows the order's context as project, slash, phase.
        rule.shows("Lakeshore Tower Renovation / Mechanical Room Tie-In")

        openServiceCall()
        rule.tap("Create Purchase Order")
        rule.type("Line Description", "Float switch")
        rule.type("Quantity", "2")
        rule.type("Unit Cost", "40")
        // Saving a draft instead of submitting gives the order Draft status.
        rule.tap("Save Draft")
        rule.shows("Draft")
        rule.back()
        rule.tap("Home")
        // 2 × 40 = 80, shown to the cent beside the call name on Home.
        rule.onNode(hasText("Crescent Medical Plaza") and hasAnySibling(hasText("$80.00"))).assertExists()
    }

    @Test
    fun closeoutCompletesTheCall() {
        openServiceCall()
        // The first Complete Job opens the form and the second, its submit button, saves it.
        rule.tap("Complete Job")
        rule.type("Signer Name", "Dana Cole")
        rule.type("Completion Notes", "All safeties verified.")
        rule.tap("Complete Job")
        showsRecord("Crescent Medical Plaza", "Complete")
        rule.back()
        rule.shows("Current: Complete")
    }

    @Test
    fun dailyLogUpdatesTheProjectSummary() {
        openProject()
        rule.tap("Daily Log")
        rule.type("Crew Count", "5")
        rule.type("Work Performed", "Set VAV boxes on floor 16.")
        rule.tap("Save Daily Log")
        // The crew count appears in the log entry's text.
        rule.shows("Crew of 5", substring = true)
        rule.back()
        rule.shows("Set VAV boxes on floor 16.")
    }

    @Test
    fun punchItemsRaiseTheOpenCount() {
        openProject()
        rule.tap("Punch List")
        rule.type("Description", "Seal duct penetrations at shaft 2.")
        rule.tap("Add Punch Item")
        // A blank assignee falls to the signed-in user.
        rule.shows("Casey Holt")
        showsRecord("Seal duct penetrations at shaft 2.", "Open")
        rule.back()
        // Two open after adding one, so the project had one open before.
        rule.shows("2 open punch items")
    }

    @Test
    fun refusedInputSavesNothing() {
        openServiceCall()
        rule.tap("Time")
        // Counts nodes whose text holds " h" before the save, so a new hours row would raise the
        // count.
        val before = rule.onAllNodesWithText(" h", substring = true).fetchSemanticsNodes().size
        rule.type("Hours", "0")
        rule.type("Notes", "Nothing to log")
        rule.tap("Save Time")
        // Zero hours is refused, so the count must not change.
        assertEquals(before, rule.onAllNodesWithText(" h", substring = true).fetchSemanticsNodes().size)
        // Only the typed field holds the note: no record was made.
        assertEquals(1, rule.onAllNodesWithText("Nothing to log", substring = true).fetchSemanticsNodes().size)
    }
}
