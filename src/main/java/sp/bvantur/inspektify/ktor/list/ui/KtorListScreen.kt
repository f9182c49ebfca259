/*
 * Renders a list of recorded network traffic entries grouped under date headers. KtorListScreen
 * collects the view model's state and passes the same state and the view model's onUserAction
 * callback to both the top bar and NetworkPageContent, so both recompose from one snapshot.
 * NetworkPageContent chooses between the full and the queried groups, then draws each group as a
 * sticky header followed by its entry rows, with a retention policy footer below the list.
 * NetworkTrafficItem draws one entry using NetworkTrafficTag and TextWithIcon for its smaller
 * parts, and veils entries that are not completed.
 */
package sp.bvantur.inspektify.ktor.list.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HourglassBottom
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import sp.bvantur.inspektify.ktor.core.ui.theme.disabled
import sp.bvantur.inspektify.ktor.core.ui.utils.ColorUtils
import sp.bvantur.inspektify.ktor.list.domain.model.NetworkTrafficListItem
import sp.bvantur.inspektify.ktor.list.presentation.KtorListUserAction
import sp.bvantur.inspektify.ktor.list.presentation.KtorListViewModel
import sp.bvantur.inspektify.ktor.list.presentation.KtorListViewState
import sp.bvantur.inspektify.ktor.list.ui.components.KtorListTopAppBar

@Composable
fun KtorListScreen(
    viewModel: KtorListViewModel,
    modifier: Modifier = Modifier,
) {
    // Reading state through the delegate makes this screen recompose each time the view model
    // publishes a new state, and the top bar and content always receive the same value.
    val viewState by viewModel.state.collectAsState()
    Scaffold(
        modifier = modifier,
        topBar = {
            KtorListTopAppBar(
                viewState = viewState,
                onUserAction = viewModel::onUserAction,
            )
        },
    ) { paddingValues ->
        NetworkPageContent(
            modifier = Modifier.padding(paddingValues),
            viewState = viewState,
            onUserAction = viewModel::onUserAction,
        )
    }
}

@Composable
fun NetworkPageContent(
    viewState: KtorListViewState,
    onUserAction: (KtorListUserAction) -> Unit,
    modifier: Modifier = Modifier,

    ) {
    Column(
        modifier = modifier
            .fillMaxSize()
    ) {
        // Only the full item set decides the empty message. While searching with no matches but a
        // non-empty full set, the else branch runs and shows an empty list with the footer. When
        // the full set is empty, the footer is not shown at all.
        if (viewState.items.isEmpty()) {
            Text(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                text = "No items",
            )
        } else {
            // The search flag picks the source. For example, with isSearching true, only
            // queriedItems is drawn even if items holds more groups.
            val items = if (viewState.isSearching) {
                viewState.queriedItems
            } else {
                viewState.items
            }
            // The weight makes the list take all height left after the footer is measured, so the
            // retention footer stays pinned at the bottom of the Column instead of being pushed
            // off screen.
            LazyColumn(
                modifier = Modifier
                    .weight(1f),
            ) {
                // Each entry is a date string paired with that date's entries. The date becomes a
                // sticky header that stays at the top while its rows scroll beneath it.
                items.forEach { (date, list) ->
                    stickyHeader(key = date) {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .background(
                                    color = MaterialTheme.colorScheme.secondary
                                )
                                .clickable {
                                },
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text(
                                modifier = Modifier
                                    .padding(8.dp)
                                    .align(Alignment.Center),
                                text = date,
                                color = MaterialTheme.colorScheme.onSecondary,
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }
                    }
                    // Keying rows by item id lets Compose keep each row's state attached to the
                    // same entry when the list changes, instead of tying it to the row's position.
                    items(
                        count = list.size,
                        key = { index -> list[index].id }
                    ) { index ->
                        val item = list[index]
                        NetworkTrafficItem(
                            modifier = Modifier
                                .clickable {

                                    // Taps on entries that are still in progress are ignored. Only
                                    // completed entries send a selection action carrying their id.
                                    if (item.isCompleted.not()) {
                                        return@clickable
                                    }
                                    onUserAction(KtorListUserAction.OnNetworkTrafficItemSelected(id = item.id))
                                },
                            item = item,
                        )
                    }
                }
            }
            // The footer sits outside the LazyColumn, so it stays visible while the list scrolls.
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(
                        color = MaterialTheme.colorScheme.secondary
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(16.dp),
                    text = viewState.retentionPolicyText,
                    color = MaterialTheme.colorScheme.onSecondary,
                )
            }
        }

    }
}

@Composable
fun NetworkTrafficItem(
    item: NetworkTrafficListItem,
    modifier: Modifier = Modifier,
) {
    // The background separates entries from the current session (surface colour) from older ones
    // (the theme's disabled colour).
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (item.isCurrentSession) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.disabled
            )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            // The status code is shown first in bold. Its colour comes from ColorUtils mapping the
            // item's statusColor to a Compose colour.
            Text(
                modifier = Modifier.padding(16.dp),
                text = item.statusCode.toString(),
                color = ColorUtils.statusColorToComposableColor(item.statusColor),
                fontWeight = FontWeight.Bold,
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
            ) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 16.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    text = item.methodWithPath,
                    fontWeight = FontWeight.Bold,
                )
                // The FlowRow is left out when there are no tags, so untagged entries do not get
                // its 4dp top padding. Tags that do not fit on one line wrap onto the next, with
                // 4dp between them in both directions.
                if (item.tags.isNotEmpty()) {
                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp, end = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        content = {
                            item.tags.forEach {
                                NetworkTrafficTag(it)
                            }
                        }
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp, end = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The host image only appears when showSslIcon is true. The host text keeps
                    // its 4dp start padding either way, so without the icon the host is indented
                    // by 4dp.
                    if (item.showSslIcon) {
                        Image(
                            modifier = Modifier.size(12.dp),
                            colorFilter = ColorFilter
                                .tint(MaterialTheme.colorScheme.primary),
                            painter = painterResource(item.hostImage),
                            contentDescription = null,
                        )
                    }
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 4.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        text = item.host,
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp, end = 16.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The three equal weights split the row into thirds, giving time, duration and
                    // size the same width whatever the text length.
                    TextWithIcon(
                        text = item.time,
                        icon = Icons.Outlined.Timer,
                        modifier = Modifier.weight(1f),
                    )
                    TextWithIcon(
                        text = item.duration,
                        icon = Icons.Outlined.HourglassBottom,
                        modifier = Modifier.weight(1f),
                    )
                    TextWithIcon(
                        text = item.size,
                        icon = Icons.Outlined.Storage,
                        modifier = Modifier.weight(1f),
                    )
                }
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .padding(bottom = 16.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }

        }
        // The veil is declared after the Row, so it draws on top of it. matchParentSize sizes the
        // veil to the Box without changing the Box's own measured size. The 50% white overlay
        // fades entries that are still running; their taps are ignored in NetworkPageContent.
        if (item.isCompleted.not()) {
            Box(
                Modifier
                    .matchParentSize()
                    .background(
                        color = Color.White.copy(alpha = .5f)
                    ),
            )
        }
    }
}

/**
 * Draws one tag as small primary-coloured text on a rounded 4dp chip. The caller's modifier is
 * applied before the background, so any size or offset it sets also moves the chip.
 */
@Composable
fun NetworkTrafficTag(
    tag: String,
    modifier: Modifier = Modifier
) {
    // The chip fill is the primary colour at 12% opacity, so it reads as a light tint behind text
    // drawn in full primary.
    val containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
    Text(
        modifier = modifier
            .background(
                color = containerColor,
                shape = RoundedCornerShape(4.dp)
            )
            .padding(horizontal = 6.dp, vertical = 2.dp),
        text = tag,
        color = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp
    )
}

/**
 * Shows a 12dp icon followed by text in a centred Row. The caller's modifier goes on the Row, so a
 * weight set by NetworkTrafficItem sizes the icon and text together as one unit.
 */
@Composable
fun TextWithIcon(
    text: String,
    icon: ImageVector,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            modifier = Modifier
                .padding(end = 4.dp)
                .size(12.dp),
            imageVector = icon,
            contentDescription = "Size Icon",
        )
        Text(
            modifier = Modifier,
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }

}
