package sp.bvantur.inspektify.ktor.list.presentation

sealed interface KtorListUserAction {
    data class OnNetworkTrafficItemSelected(val id: Long) : KtorListUserAction
}
