/*
 * Checks NetworkPageContent on its own, with hand-built items and state. An empty state shows a
 * placeholder, and once items arrive the statuses, tags and retention text appear. A click is
 * reported only for a completed item.
 */
package sp.bvantur.inspektify.ktor.list.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import sp.bvantur.inspektify.ktor.list.domain.model.NetworkTrafficListItem
import sp.bvantur.inspektify.ktor.list.domain.model.StatusColor
import sp.bvantur.inspektify.ktor.list.presentation.KtorListUserAction
import sp.bvantur.inspektify.ktor.list.presentation.KtorListViewState
import torvomex.inspektify.generated.resources.Res
import torvomex.inspektify.generated.resources.img_https_icon

class NetworkPageContentTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * A status code above 0 marks the item completed, so passing 0 builds an unfinished request.
     */
    private fun item(id: Long, statusCode: Long, methodWithPath: String, tags: List<String>) = NetworkTrafficListItem(
        id = id,
        statusCode = statusCode,
        statusColor = StatusColor.Neutral,
        method = methodWithPath.substringBefore(" "),
        methodWithPath = methodWithPath,
        host = "example.com",
        hostImage = Res.drawable.img_https_icon,
        time = "10:00:00",
        duration = "12 ms",
        size = "1.0 kB",
        isCompleted = statusCode > 0,
        isCurrentSession = true,
        date = "2026-12-11",
        showSslIcon = true,
        tags = tags,
    )

    @Test
    fun showsItemsAndReportsClicksOnCompletedOnes() {
        val actions = mutableListOf<KtorListUserAction>()
        // Held in Compose state, so assigning it later recomposes the content under test.
        var state by mutableStateOf(KtorListViewState())
        // Actions are collected in a list instead of going to a view model, so the test can
        // compare them exactly.
        rule.setContent { NetworkPageContent(viewState = state, onUserAction = { actions += it }) }
        rule.onNodeWithText("No items").assertExists()

        val items = listOf(item(1, 200, "GET /users", listOf("auth")), item(2, 0, "POST /orders", emptyList()))
        state = KtorListViewState(items = mapOf("2026-12-11" to items), retentionPolicyText = "Kept for 2 sessions")
        rule.onNodeWithText("200").assertExists()
        // An unfinished item still shows its status code 0.
        rule.onNodeWithText("0").assertExists()
        rule.onNodeWithText("auth").assertExists()
        rule.onNodeWithText("Kept for 2 sessions").assertExists()
        rule.onNodeWithText("GET /users").performClick()
        rule.onNodeWithText("POST /orders").performClick()
        // Both rows were clicked, yet only the completed one produced an action.
        assertEquals(listOf(KtorListUserAction.OnNetworkTrafficItemSelected(id = 1)), actions)
    }
}
