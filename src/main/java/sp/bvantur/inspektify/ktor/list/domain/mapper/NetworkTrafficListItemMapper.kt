/*
 * Builds list items from stored rows. It formats times in the JVM default zone and gives durations
 * and sizes one decimal with a dot separator. It also derives the status color and the flags for
 * unfinished requests and the current session.
 */
package sp.bvantur.inspektify.ktor.list.domain.mapper

import sp.bvantur.inspektify.NetworkTrafficDataLocal
import sp.bvantur.inspektify.ktor.list.domain.model.NetworkTrafficListItem
import sp.bvantur.inspektify.ktor.list.domain.model.StatusColor
import torvomex.inspektify.generated.resources.Res
import torvomex.inspektify.generated.resources.img_http_icon
import torvomex.inspektify.generated.resources.img_https_icon
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Turns the stored traffic rows into the items of the list screen. */
object NetworkTrafficListItemMapper {
    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")

    fun map(row: NetworkTrafficDataLocal, currentSessionId: Long?): NetworkTrafficListItem {
        // A null timestamp is read as epoch 0. Time and date follow the default zone, so the same
        // row can land on another day on another machine.
        val requestTime = Instant.ofEpochMilli(row.requestTimestamp ?: 0).atZone(ZoneId.systemDefault())
        // Null sizes count as 0; the sample row gives 0 + 24 + 1000 + 30 = 1054 bytes, shown as
        // 1.1 kB.
        val size = listOf(row.requestPayloadSize, row.requestHeadersSize, row.responsePayloadSize, row.responseHeadersSize)
            .sumOf { it ?: 0 }
        // Rows with a null status get status code 0 and isCompleted false. Durations under a
        // second stay in ms, so 120 gives "120 ms" and 1500 gives "1.5 s", while a null duration
        // gives an empty string.
        return NetworkTrafficListItem(
            id = row.id,
            statusCode = row.responseStatus ?: 0,
            statusColor = statusColor(row.responseStatus),
            method = row.method.orEmpty(),
            methodWithPath = "${row.method.orEmpty()} ${row.path.orEmpty()}",
            host = row.host.orEmpty(),
            hostImage = if (row.protocol == "https") Res.drawable.img_https_icon else Res.drawable.img_http_icon,
            time = timeFormatter.format(requestTime),
            duration = row.tookDurationInMs?.let { if (it < 1000) "$it ms" else decimal(it / 1000.0, "s") }.orEmpty(),
            size = formatSize(size),
            isCompleted = row.responseStatus != null,
            isCurrentSession = row.sessionId == currentSessionId,
            date = DateTimeFormatter.ISO_LOCAL_DATE.format(requestTime),
            showSslIcon = row.protocol != null,
            tags = row.tags.orEmpty(),
        )
    }

    /**
     * Both ranges are inclusive; 1xx, 3xx, codes above 599 and a missing status are all Neutral.
     */
    fun statusColor(responseStatus: Long?): StatusColor = when (responseStatus) {
        in 200L..299L -> StatusColor.Success
        in 400L..599L -> StatusColor.Error
        else -> StatusColor.Neutral
    }

    /**
     * Units step by 1000, not 1024: 999 stays "999 B", 1000 gives "1.0 kB" and 999949 gives "999.9
     * kB".
     */
    fun formatSize(bytes: Long): String = when {
        bytes < 1_000 -> "$bytes B"
        bytes < 1_000_000 -> decimal(bytes / 1_000.0, "kB")
        else -> decimal(bytes / 1_000_000.0, "MB")
    }

    /**
     * Locale.ROOT keeps the dot as the decimal separator whatever the default locale is.
     */
    private fun decimal(value: Double, unit: String) = String.format(Locale.ROOT, "%.1f %s", value, unit)
}
