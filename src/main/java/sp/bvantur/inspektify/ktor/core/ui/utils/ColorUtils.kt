/*
 * Maps a StatusColor to a Compose color: success uses a fixed color, while error and neutral
 * follow the current MaterialTheme, so it must run in composition.
 */
package sp.bvantur.inspektify.ktor.core.ui.utils

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import sp.bvantur.inspektify.ktor.list.domain.model.StatusColor

object ColorUtils {
    @Composable
    fun statusColorToComposableColor(statusColor: StatusColor): Color = when (statusColor) {
        StatusColor.Success -> Color(0xFF2E7D32)
        StatusColor.Error -> MaterialTheme.colorScheme.error
        StatusColor.Neutral -> MaterialTheme.colorScheme.onSurface
    }
}
