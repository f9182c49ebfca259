/*
 * Drives the real list screen over a view model and an in-memory database holding two rows. It
 * checks search by typing and by suggestion chip, clearing and closing the search, and clearing
 * all items.
 */
package sp.bvantur.inspektify.ktor.list.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import sp.bvantur.inspektify.inMemoryQueries
import sp.bvantur.inspektify.insert
import sp.bvantur.inspektify.ktor.list.presentation.KtorListViewModel
import sp.bvantur.inspektify.sampleRow

class KtorListScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit builds a new test instance per test method, so each test gets its own database with
     * these two rows.
     */
    private val queries = inMemoryQueries().apply {
        insert(sampleRow)
        insert(sampleRow.copy(id = 2, method = "POST", path = "/orders", responseStatus = 404, tags = null))
    }

    private fun showScreen() {
        rule.setContent { KtorListScreen(KtorListViewModel(queries, "Kept for 2 sessions", {})) }
        // Rows load asynchronously, so the test waits until the POST row appears.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("POST /orders")).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun searchesByWordAndSuggestion() {
        showScreen()
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNodeWithText("Search...").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("users")
        rule.waitForIdle()
        // "users" matches only the GET row's path.
        assertTrue(shown("GET /users") && !shown("POST /orders"))

        // The POST suggestion chip replaces the query, so only the 404 row is left.
        rule.onNodeWithText("POST").performClick()
        rule.waitForIdle()
        assertTrue(!shown("GET /users") && shown("POST /orders"))

        // Clearing empties the query but keeps the search open, so both rows show again.
        rule.onNodeWithContentDescription("Clear Search").performClick()
        rule.waitForIdle()
        assertTrue(shown("GET /users") && shown("POST /orders"))

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Search").assertExists()
        rule.onNodeWithText("Search...").assertDoesNotExist()
    }

    @Test
    fun clearsItems() {
        showScreen()
        rule.onNodeWithContentDescription("Clear Items").performClick()
        // The deletion reaches the screen only after the database flow re-emits, hence the wait.
        rule.waitUntil(5_000) { shown("No items") }
    }
}
