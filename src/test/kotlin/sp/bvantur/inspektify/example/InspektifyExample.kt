/*
 * Runs a desktop window that shows the list screen over a SQLite file. main records three sample
 * requests under a new session and trims the file to the two newest sessions. It then builds the
 * view model with a callback that prints the chosen row and its headers. record fills the row
 * fields from a URL and a status.
 */
package sp.bvantur.inspektify.example

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import sp.bvantur.inspektify.InspektifyDB
import sp.bvantur.inspektify.InspektifyDBQueries
import sp.bvantur.inspektify.ktor.list.presentation.KtorListViewModel
import sp.bvantur.inspektify.ktor.list.ui.KtorListScreen
import sp.bvantur.inspektify.networkTrafficDataLocalAdapter
import java.net.URI
import java.util.Properties

/** The host app's part: records sample traffic into a SQLite file and opens the list screen. */
fun main(args: Array<String>) {
    // The first argument picks the database file, so runs that share a file keep each other's
    // sessions.
    val path = args.firstOrNull() ?: "target/inspektify-example.db"
    val driver = JdbcSqliteDriver("jdbc:sqlite:$path", Properties(), InspektifyDB.Schema)
    val queries = InspektifyDB(driver, networkTrafficDataLocalAdapter).inspektifyDBQueries

    // The current time makes each run's session id larger than earlier ones, so it sorts first
    // among the session ids.
    val sessionId = System.currentTimeMillis()
    queries.record(sessionId, "GET", "https://api.example.com/users?page=1", listOf("users", "auth"), 200, "OK", 84)
    queries.record(sessionId, "POST", "https://api.example.com/orders", listOf("orders"), 404, "Not Found", 1_250)
    // A null status leaves the response fields null, so this row shows as unfinished.
    queries.record(sessionId, "GET", "http://cdn.example.com/avatar.png", emptyList(), null, null, null)
    // Session ids come back largest first, so dropping two keeps the two newest runs, as the
    // retention text says.
    queries.getDistinctSessionIds().executeAsList().drop(2).forEach { queries.removeRowsBySessionId(it) }

    val viewModel = KtorListViewModel(queries, "The traffic of the newest 2 sessions is kept") { id ->
        val row = queries.getNetworkTrafficById(id).executeAsOne()
        println("${row.method} ${row.url} -> ${row.responseStatus} ${row.responseStatusDescription}")
        row.requestHeaders?.forEach { (name, values) -> println("> $name: ${values.joinToString()}") }
        row.responseHeaders?.forEach { (name, values) -> println("< $name: ${values.joinToString()}") }
    }
    application {
        // onCleared runs before exit so the view model stops following the database.
        Window(onCloseRequest = { viewModel.onCleared(); exitApplication() }, title = "Inspektify") {
            MaterialTheme { KtorListScreen(viewModel) }
        }
    }
}

private fun InspektifyDBQueries.record(
    sessionId: Long,
    method: String,
    url: String,
    tags: List<String>,
    status: Long?,
    statusDescription: String?,
    tookDurationInMs: Long?,
) {
    // URI splits out the scheme, host and path; the path excludes the query, so "?page=1" is not
    // stored in path.
    val uri = URI(url)
    val requestTimestamp = System.currentTimeMillis()
    val requestHeaders = mapOf("Accept" to listOf("application/json"), "User-Agent" to listOf("example")).entries
    val responseHeaders = status?.let { mapOf("Content-Type" to listOf("application/json")).entries }
    val responsePayload = status?.let { """{"status":$it}""" }
    // responseTimestamp is the request time plus the duration, and stays null when the duration is
    // null.
    insertNetworkTraffic(
        id = null, sessionId = sessionId, method = method, url = url, host = uri.host, path = uri.path,
        protocol = uri.scheme, tags = tags, requestTimestamp = requestTimestamp, requestHeaders = requestHeaders,
        requestPayload = null, requestContentType = null, requestPayloadSize = 0,
        requestHeadersSize = requestHeaders.headersSize(), responseTimestamp = tookDurationInMs?.plus(requestTimestamp),
        responseStatus = status, responseStatusDescription = statusDescription, responseHeaders = responseHeaders,
        responsePayload = responsePayload, responseContentType = responseHeaders?.let { "application/json" },
        responsePayloadSize = responsePayload?.length?.toLong(), responseHeadersSize = responseHeaders?.headersSize(),
        tookDurationInMs = tookDurationInMs,
    )
}

/**
 * Counts each header as its name length plus its value lengths plus 4, so Accept with
 * application/json gives 6 + 16 + 4 = 26.
 */
private fun Set<Map.Entry<String, List<String>>>.headersSize(): Long =
    sumOf { (name, values) -> name.length + values.sumOf { it.length } + 4L }
