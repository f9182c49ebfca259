package sp.bvantur.inspektify

import app.cash.sqldelight.ColumnAdapter
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Built once and shared by both encode and decode.
 */
private val tagsSerializer = ListSerializer(String.serializer())
private val headersSerializer = MapSerializer(String.serializer(), ListSerializer(String.serializer()))

/** Stores the tags as a JSON array. */
object TagsColumnAdapter : ColumnAdapter<List<String>, String> {
    // Throws if the stored text is not a JSON array of strings.
    override fun decode(databaseValue: String): List<String> = Json.decodeFromString(tagsSerializer, databaseValue)

    override fun encode(value: List<String>): String = Json.encodeToString(tagsSerializer, value)
}

/** Stores the headers as a JSON object of name to values, in their order. */
object HeadersColumnAdapter : ColumnAdapter<Set<Map.Entry<String, List<String>>>, String> {
    override fun decode(databaseValue: String): Set<Map.Entry<String, List<String>>> =
        Json.decodeFromString(headersSerializer, databaseValue).entries

    /**
     * associate keeps the last value when two entries share a name, so duplicate header names
     * collapse into one entry.
     */
    override fun encode(value: Set<Map.Entry<String, List<String>>>): String =
        Json.encodeToString(headersSerializer, value.associate { it.key to it.value })
}

/** The adapter that every InspektifyDB of the project is opened with. */
val networkTrafficDataLocalAdapter = NetworkTrafficDataLocal.Adapter(
    tagsAdapter = TagsColumnAdapter,
    requestHeadersAdapter = HeadersColumnAdapter,
    responseHeadersAdapter = HeadersColumnAdapter,
)
