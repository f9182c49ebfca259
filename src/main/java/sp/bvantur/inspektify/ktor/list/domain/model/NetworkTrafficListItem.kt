/*
 * Holds one row already formatted for display by NetworkTrafficListItemMapper: strings for time,
 * duration and size, plus flags that mark unfinished requests and older sessions.
 */
package sp.bvantur.inspektify.ktor.list.domain.model

import org.jetbrains.compose.resources.DrawableResource

data class NetworkTrafficListItem(
    val id: Long,
    val statusCode: Long,
    val statusColor: StatusColor,
    val method: String,
    val methodWithPath: String,
    val host: String,
    val hostImage: DrawableResource,
    val time: String,
    val duration: String,
    val size: String,
    val isCompleted: Boolean,
    val isCurrentSession: Boolean,
    val date: String,
    val showSslIcon: Boolean,
    val tags: List<String>,
)
