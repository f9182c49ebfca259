/*
 * Holds one recorded network request and response as a row, and pairs it with SQLDelight column
 * adapters for the fields stored as strings.
 */
package sp.bvantur.inspektify

import app.cash.sqldelight.ColumnAdapter

/**
 * Only id and sessionId are non-null, so a row may lack any request or response detail.
 */
data class NetworkTrafficDataLocal(
    val id: Long,
    val sessionId: Long,
    val method: String?,
    val url: String?,
    val host: String?,
    val path: String?,
    val protocol: String?,
    val tags: List<String>?,
    val requestTimestamp: Long?,
    val requestHeaders: Set<Map.Entry<String, List<String>>>?,
    val requestPayload: String?,
    val requestContentType: String?,
    val requestPayloadSize: Long?,
    val requestHeadersSize: Long?,
    val responseTimestamp: Long?,
    val responseStatus: Long?,
    val responseStatusDescription: String?,
    val responseHeaders: Set<Map.Entry<String, List<String>>>?,
    val responsePayload: String?,
    val responseContentType: String?,
    val responsePayloadSize: Long?,
    val responseHeadersSize: Long?,
    val tookDurationInMs: Long?,
) {
    /**
     * Each adapter encodes its field to a String column and decodes it back.
     */
    class Adapter(
        val tagsAdapter: ColumnAdapter<List<String>, String>,
        val requestHeadersAdapter: ColumnAdapter<Set<Map.Entry<String, List<String>>>, String>,
        val responseHeadersAdapter: ColumnAdapter<Set<Map.Entry<String, List<String>>>, String>,
    )
}
