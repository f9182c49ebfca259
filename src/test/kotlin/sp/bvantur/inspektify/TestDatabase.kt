/*
 * Gives tests a database and a sample row to start from. inMemoryQueries opens a new in-memory
 * SQLite database on each call, with the table created from InspektifyDB.Schema. insert writes a
 * whole row through insertNetworkTraffic.
 */
package sp.bvantur.inspektify

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver

fun inMemoryQueries(): InspektifyDBQueries = InspektifyDB(
    JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY, schema = InspektifyDB.Schema),
    networkTrafficDataLocalAdapter,
).inspektifyDBQueries

/** A completed https GET; tests copy it with the values they need. */
val sampleRow = NetworkTrafficDataLocal(
    id = 1, sessionId = 1, method = "GET", url = "https://example.com/users", host = "example.com",
    path = "/users", protocol = "https", tags = listOf("auth"), requestTimestamp = 1_000,
    requestHeaders = mapOf("Accept" to listOf("application/json")).entries, requestPayload = null,
    requestContentType = null, requestPayloadSize = 0, requestHeadersSize = 24, responseTimestamp = 1_120,
    responseStatus = 200, responseStatusDescription = "OK",
    responseHeaders = mapOf("Content-Type" to listOf("application/json")).entries, responsePayload = "[]",
    responseContentType = "application/json", responsePayloadSize = 1_000, responseHeadersSize = 30,
    tookDurationInMs = 120,
)

/**
 * The id defaults to the row's own id; pass null to let the database choose. The arguments are
 * positional, so they must stay in the column order of insertNetworkTraffic.
 */
fun InspektifyDBQueries.insert(row: NetworkTrafficDataLocal, id: Long? = row.id) = with(row) {
    insertNetworkTraffic(
        id, sessionId, method, url, host, path, protocol, tags, requestTimestamp, requestHeaders, requestPayload,
        requestContentType, requestPayloadSize, requestHeadersSize, responseTimestamp, responseStatus,
        responseStatusDescription, responseHeaders, responsePayload, responseContentType, responsePayloadSize,
        responseHeadersSize, tookDurationInMs,
    )
}
