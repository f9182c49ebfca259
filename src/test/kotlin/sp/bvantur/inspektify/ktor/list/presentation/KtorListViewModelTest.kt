/*
 * Tests the view model against an in-memory database, and tests the mapper and filter rules
 * directly. The first test waits for the first non-empty state and checks day sections, order,
 * formatting, the session flag and suggestions. The second checks that onCleared stops updates,
 * and the third checks the boundaries of status color, size units and query matching.
 */
package sp.bvantur.inspektify.ktor.list.presentation

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import sp.bvantur.inspektify.inMemoryQueries
import sp.bvantur.inspektify.insert
import sp.bvantur.inspektify.ktor.list.domain.mapper.NetworkTrafficListItemMapper
import sp.bvantur.inspektify.ktor.list.domain.model.StatusColor
import sp.bvantur.inspektify.sampleRow
import java.time.Instant
import java.util.TimeZone

class KtorListViewModelTest {
    @Test
    fun showsTrafficByDayNewestFirst() {
        // Sets the default zone to UTC so dates and times from the mapper are fixed; this changes
        // the default for the whole JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val queries = inMemoryQueries()
        val older = Instant.parse("2026-12-09T10:00:00Z").toEpochMilli()
        val newer = Instant.parse("2026-12-11T10:00:00Z").toEpochMilli()
        // Session 2 is the largest id, so rows 2 and 3 belong to the current session and row 1
        // does not.
        queries.insert(sampleRow.copy(id = 1, sessionId = 1, requestTimestamp = older))
        queries.insert(sampleRow.copy(id = 2, sessionId = 2, requestTimestamp = newer, method = "POST", path = "/orders",
            responseStatus = 404, tags = listOf("cart")))
        queries.insert(sampleRow.copy(id = 3, sessionId = 2, requestTimestamp = newer + 1, method = "PUT",
            responseStatus = null, tags = null))

        val state = runBlocking {
            // State fills in asynchronously, so the test waits for items and fails after 5
            // seconds.
            withTimeout(5_000) { KtorListViewModel(queries, "", {}).state.first { it.items.isNotEmpty() } }
        }
        assertEquals(listOf("2026-12-11", "2026-12-09"), state.items.keys.toList())
        // Row 3 is one millisecond newer than row 2, so it comes first.
        assertEquals(listOf(3L, 2L), state.items.getValue("2026-12-11").map { it.id })
        val failed = state.items.getValue("2026-12-11")[1]
        // Size 0 + 24 + 1000 + 30 = 1054 bytes gives 1.1 kB, and the time shows in UTC.
        assertEquals(listOf(404L, StatusColor.Error, "1.1 kB", "10:00:00", true), failed.run {
            listOf(statusCode, statusColor, size, time, isCurrentSession)
        })
        assertEquals(false, state.items.getValue("2026-12-09").single().isCurrentSession)
        // The expected order lists statuses, then methods, then tags, with nothing from row 3's
        // missing status or tags.
        assertEquals(listOf("200", "404", "PUT", "POST", "GET", "auth", "cart"), state.suggestions.toList())
    }

    @Test
    fun stopsFollowingTheDatabaseOnceCleared() {
        val queries = inMemoryQueries()
        queries.insert(sampleRow)
        val viewModel = KtorListViewModel(queries, "", {})
        runBlocking { withTimeout(5_000) { viewModel.state.first { it.items.isNotEmpty() } } }

        viewModel.onCleared()
        // After the cancel this insert must not reach the state; the sleep gives a still-running
        // collector time to show it.
        queries.insert(sampleRow.copy(id = 2))
        Thread.sleep(500)
        assertEquals(listOf(1L), viewModel.state.value.items.values.flatten().map { it.id })
    }

    @Test
    fun rulesOfStatusColourSizeAndQuery() {
        assertEquals(
            listOf(StatusColor.Neutral, StatusColor.Success, StatusColor.Success, StatusColor.Neutral, StatusColor.Error,
                StatusColor.Error, StatusColor.Neutral, StatusColor.Neutral),
            listOf(199L, 200L, 299L, 300L, 400L, 599L, 600L, null).map { NetworkTrafficListItemMapper.statusColor(it) },
        )
        // 999949 / 1000 = 999.949, which rounds to 999.9 kB.
        assertEquals(
            listOf("999 B", "1.0 kB", "999.9 kB", "1.5 MB"),
            listOf(999L, 1_000L, 999_949L, 1_500_000L).map { NetworkTrafficListItemMapper.formatSize(it) },
        )

        val get = NetworkTrafficListItemMapper.map(sampleRow, currentSessionId = 1)
        val post = NetworkTrafficListItemMapper.map(
            sampleRow.copy(id = 2, method = "POST", host = "api.test", responseStatus = 500, tags = listOf("cart")), 1)
        val sections = mapOf("day 1" to listOf(get), "day 2" to listOf(post))
        assertEquals(sections, filterByQuery(sections, "  "))
        // Words may match different fields, ignoring case: post in the method with path, API.test
        // in the host.
        assertEquals(mapOf("day 2" to listOf(post)), filterByQuery(sections, "post API.test"))
        assertEquals(mapOf("day 1" to listOf(get)), filterByQuery(sections, "AUTH 200"))
        // No item holds both words, so every section is dropped.
        assertEquals(emptyMap<String, Any>(), filterByQuery(sections, "post auth"))
    }
}
