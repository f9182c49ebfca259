/*
 * Draws the list screen's top bar in one of two modes chosen by viewState.isSearching, and turns
 * each tap into a KtorListUserAction. Outside a search it offers buttons that start a search or
 * clear the stored items. During a search it shows a back button, a text field bound to
 * viewState.query and a row of suggestion chips. It keeps no state of its own, so every change it
 * shows has to come back through viewState.
 */
package sp.bvantur.inspektify.ktor.list.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import sp.bvantur.inspektify.ktor.list.presentation.KtorListUserAction
import sp.bvantur.inspektify.ktor.list.presentation.KtorListViewState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KtorListTopAppBar(
    viewState: KtorListViewState,
    onUserAction: (KtorListUserAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One color set serves both bars and matches the Column background, so the chip row below the
    // search bar blends in.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.primary,
        titleContentColor = MaterialTheme.colorScheme.onPrimary,
    )
    Column(modifier = modifier.background(MaterialTheme.colorScheme.primary)) {
        if (viewState.isSearching) {
            // The text field is controlled: typed text appears only after the view model writes it
            // back into query.
            TopAppBar(
                colors = colors,
                navigationIcon = {
                    IconButton(
                        onClick = { onUserAction(KtorListUserAction.OnSearchClosed) },
                        content = ComposableSingletonsKtorListTopAppBarKt.backIcon,
                    )
                },
                title = {
                    TextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = viewState.query,
                        onValueChange = { onUserAction(KtorListUserAction.OnQueryChanged(it)) },
                        placeholder = ComposableSingletonsKtorListTopAppBarKt.searchPlaceholder,
                        trailingIcon = {
                            if (viewState.query.isNotEmpty()) {
                                // Shown only once there is text. It sends an empty query rather
                                // than OnSearchClosed, so the search stays open showing every
                                // item.
                                IconButton(
                                    onClick = { onUserAction(KtorListUserAction.OnQueryChanged("")) },
                                    content = ComposableSingletonsKtorListTopAppBarKt.clearSearchIcon,
                                )
                            }
                        },
                        singleLine = true,
                    )
                },
            )
            // FlowRow wraps the chips onto further lines when they do not fit the width.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A chip replaces the whole query with its text instead of appending to it; its
                // label uses onPrimary to stay readable on the primary background.
                viewState.suggestions.forEach { suggestion ->
                    SuggestionChip(
                        onClick = { onUserAction(KtorListUserAction.OnQueryChanged(suggestion)) },
                        label = { Text(text = suggestion, color = MaterialTheme.colorScheme.onPrimary) },
                    )
                }
            }
        } else {
            // The default bar; the tests find its two buttons by the content descriptions Search
            // and Clear Items.
            TopAppBar(
                colors = colors,
                title = { Text(text = "Inspektify") },
                actions = {
                    IconButton(
                        onClick = { onUserAction(KtorListUserAction.OnSearchStarted) },
                        content = ComposableSingletonsKtorListTopAppBarKt.searchIcon,
                    )
                    IconButton(
                        onClick = { onUserAction(KtorListUserAction.OnClearItems) },
                        content = ComposableSingletonsKtorListTopAppBarKt.clearItemsIcon,
                    )
                },
            )
        }
    }
}
