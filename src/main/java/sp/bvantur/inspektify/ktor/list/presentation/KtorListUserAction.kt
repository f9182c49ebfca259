package sp.bvantur.inspektify.ktor.list.presentation

/**
 * Every event the list screen sends to KtorListViewModel.onUserAction.
 */
sealed interface KtorListUserAction {
    data class OnNetworkTrafficItemSelected(val id: Long) : KtorListUserAction

    data object OnSearchStarted : KtorListUserAction

    /** A typed query, a chosen suggestion, or an empty one when the search is cleared. */
    data class OnQueryChanged(val query: String) : KtorListUserAction

    data object OnSearchClosed : KtorListUserAction

    /**
     * Deletes all stored traffic, not just what is on screen.
     */
    data object OnClearItems : KtorListUserAction
}
