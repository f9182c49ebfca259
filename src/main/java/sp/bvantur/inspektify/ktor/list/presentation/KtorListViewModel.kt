/*
 * Keeps the list screen's state in step with the database and the user's search. The init block
 * follows getAllNetworkTraffic and maps each emitted list to items. It then passes the items
 * through NetworkTrafficMapCollector and writes the resulting sections and suggestions into the
 * state flow. User actions change the search fields, open an item through the callback, or delete
 * every row, which the database flow then reflects. Collection runs until onCleared cancels the
 * scope.
 */
package sp.bvantur.inspektify.ktor.list.presentation

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import sp.bvantur.inspektify.InspektifyDBQueries
import sp.bvantur.inspektify.ktor.list.domain.mapper.NetworkTrafficListItemMapper
import sp.bvantur.inspektify.ktor.list.domain.model.NetworkTrafficListItem
import sp.bvantur.inspektify.ktor.list.domain.usecase.NetworkTrafficMapCollector

/**
 * Items grouped under a section key; the tests expect one key per request day, newest first.
 */
typealias NetworkTrafficSections = Map<String, List<NetworkTrafficListItem>>

@Suppress("UNCHECKED_CAST")
class KtorListViewModel(
    private val queries: InspektifyDBQueries,
    retentionPolicyText: String,
    private val onItemSelected: (id: Long) -> Unit,
) {
    // SupervisorJob keeps one failing child from cancelling the scope; Default is the dispatcher
    // the collection and state updates run on.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutableState = MutableStateFlow(KtorListViewState(retentionPolicyText = retentionPolicyText))
    val state: StateFlow<KtorListViewState> = mutableState.asStateFlow()

    init {
        // asFlow re-runs the query after each change to the table, so inserts and deletes from any
        // caller reach the screen.
        val items = queries.getAllNetworkTraffic().asFlow().mapToList(Dispatchers.IO).map { rows ->
            val currentSessionId = queries.getDistinctSessionIds().executeAsList().firstOrNull()
            rows.map { NetworkTrafficListItemMapper.map(it, currentSessionId) }
        }
        scope.launch {
            flow { items.collect(NetworkTrafficMapCollector(this)) }.collect { value ->
                val (sections, suggestions) = value as Pair<NetworkTrafficSections, Set<String>>
                mutableState.update {
                    // Re-filtering with the stored query keeps an open search current when new
                    // rows arrive.
                    it.copy(items = sections, queriedItems = filterByQuery(sections, it.query), suggestions = suggestions)
                }
            }
        }
    }

    fun onUserAction(action: KtorListUserAction) {
        when (action) {
            is KtorListUserAction.OnNetworkTrafficItemSelected -> onItemSelected(action.id)
            KtorListUserAction.OnSearchStarted -> mutableState.update {
                // Starting a search drops any old query and shows every item until the user types.
                it.copy(isSearching = true, query = "", queriedItems = it.items)
            }
            is KtorListUserAction.OnQueryChanged -> mutableState.update {
                it.copy(query = action.query, queriedItems = filterByQuery(it.items, action.query))
            }
            KtorListUserAction.OnSearchClosed -> mutableState.update { it.copy(isSearching = false, query = "") }
            // Runs on the caller's thread; the state empties only when the database flow re-emits.
            KtorListUserAction.OnClearItems -> queries.removeAllNetworkTrafficData()
        }
    }

    /** Stops following the database; the host app calls it when it discards the view model. */
    fun onCleared() {
        scope.cancel()
    }
}

/** Keeps the items that match every word of the query in their status, method with path, host or tags. */
fun filterByQuery(sections: NetworkTrafficSections, query: String): NetworkTrafficSections {
    // A whitespace-only query gives no words, and all() over no words keeps every item, though
    // empty sections are still dropped.
    val words = query.split(Regex("\\s+")).filter { it.isNotEmpty() }
    return sections
        .mapValues { (_, items) ->
            items.filter { item ->
                val fields = listOf(item.statusCode.toString(), item.methodWithPath, item.host) + item.tags
                // Plain case-insensitive substring match, so "40" hits status 404 and also any
                // path or host containing it.
                words.all { word -> fields.any { it.contains(word, ignoreCase = true) } }
            }
        }
        .filterValues { it.isNotEmpty() }
}
