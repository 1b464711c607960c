package com.lormerix.android

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement

/**
 * What a user does on a screen: find a text (scrolling a lazy list to it), tap it, type into a
 * labelled field, go back.
 */
typealias AppRule = AndroidComposeTestRule<*, out ComponentActivity>

fun AppRule.shows(text: String, substring: Boolean = false) {
    if (onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()) {
        onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring))
    }
    onNodeWithText(text, substring).assertExists()
}

/** The node with this text, scrolled into view where it sits in a scrolling container. */
private fun AppRule.reach(text: String): SemanticsNodeInteraction {
    shows(text)
    val scrolls = onAllNodes(hasText(text) and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isNotEmpty()
    return onNodeWithText(text).apply { if (scrolls) performScrollTo() }
}

fun AppRule.tap(text: String) {
    reach(text).performClick()
}

fun AppRule.type(label: String, text: String) {
    reach(label).performTextReplacement(text)
}

fun AppRule.back() {
    onNodeWithContentDescription("Back").performClick()
}

/** Waits for a text that work off the main thread (a sync with Flux) brings. */
fun AppRule.awaits(text: String, substring: Boolean = false) {
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}
