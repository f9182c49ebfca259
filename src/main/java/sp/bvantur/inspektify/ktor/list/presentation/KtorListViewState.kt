/*
 * items holds every section, queriedItems the sections that match query, and suggestions the chips
 * offered while isSearching is true.
 */
package sp.bvantur.inspektify.ktor.list.presentation

import sp.bvantur.inspektify.ktor.list.domain.model.NetworkTrafficListItem

data class KtorListViewState(
    val items: Map<String, List<NetworkTrafficListItem>> = emptyMap(),
    val queriedItems: Map<String, List<NetworkTrafficListItem>> = emptyMap(),
    val isSearching: Boolean = false,
    val retentionPolicyText: String = "",
    val query: String = "",
    val suggestions: Set<String> = emptySet(),
)
