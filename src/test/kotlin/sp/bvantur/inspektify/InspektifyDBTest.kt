/*
 * Checks the generated queries and the column adapters against an in-memory database that is new
 * for each test instance.
 */
package sp.bvantur.inspektify

import org.junit.Assert.assertEquals
import org.junit.Test

class InspektifyDBTest {
    private val queries = inMemoryQueries()

    @Test
    fun recordsTrafficAndReadsItBack() {
        // A null id lets SQLite assign one, so the stored row is compared after copying that id
        // back.
        queries.insert(sampleRow, id = null)
        val stored = queries.getAllNetworkTraffic().executeAsOne()
        assertEquals(sampleRow.copy(id = stored.id), stored)
        assertEquals(stored, queries.getNetworkTrafficById(stored.id).executeAsOne())

        // Reusing an existing id replaces that row, since the list still holds two rows; the next
        // insert adds the second one.
        queries.insert(stored.copy(responseStatus = 500))
        queries.insert(sampleRow, id = null)
        assertEquals(listOf(500L, 200L), queries.getAllNetworkTraffic().executeAsList().map { it.responseStatus })
    }

    @Test
    fun keepsSessionsAndRemovesOldTraffic() {
        // Each pair is a session and a request timestamp, and ids 1 to 4 follow list position.
        listOf(1L to 100L, 3L to 300L, 2L to 200L, 3L to 301L).forEachIndexed { index, (session, timestamp) ->
            queries.insert(sampleRow.copy(sessionId = session, requestTimestamp = timestamp), id = index + 1L)
        }
        // Distinct session ids come back largest first.
        assertEquals(listOf(3L, 2L, 1L), queries.getDistinctSessionIds().executeAsList())

        // Only the row stamped 100 goes; the row stamped exactly 200 stays, so the cutoff is
        // strict.
        queries.removeNetworkTrafficOlderThan(200)
        assertEquals(listOf(2L, 3L, 4L), queries.getAllNetworkTraffic().executeAsList().map { it.id }.sorted())

        // Removes ids 2 and 4, the two rows of session 3.
        queries.removeRowsBySessionId(3)
        assertEquals(listOf(2L), queries.getAllNetworkTraffic().executeAsList().map { it.sessionId })

        queries.removeAllNetworkTrafficData()
        assertEquals(emptyList<Long>(), queries.getDistinctSessionIds().executeAsList())
    }

    @Test
    fun adaptersKeepValuesAndOrder() {
        // Commas, quotes, colons, newlines and an empty tag all survive the JSON round trip.
        val tags = listOf("a,b", "say \"hi\"", "key: value", "two\nlines", "")
        assertEquals(tags, TagsColumnAdapter.decode(TagsColumnAdapter.encode(tags)))
        assertEquals(emptyList<String>(), TagsColumnAdapter.decode(TagsColumnAdapter.encode(emptyList())))

        val headers = linkedMapOf(
            "X-Last" to listOf("1, 2", "\"quoted\""),
            "Accept" to emptyList(),
            "A: b" to listOf("line\nbreak"),
        ).entries
        val decoded = HeadersColumnAdapter.decode(HeadersColumnAdapter.encode(headers))
        // Compared as lists so the check also covers header order.
        assertEquals(headers.map { it.key to it.value }, decoded.map { it.key to it.value })
        assertEquals(emptySet<Any>(), HeadersColumnAdapter.decode(HeadersColumnAdapter.encode(emptySet())))
    }
}
