package sp.bvantur.inspektify.ktor.list.domain.usecase

import kotlinx.coroutines.flow.FlowCollector
import sp.bvantur.inspektify.ktor.list.domain.model.NetworkTrafficListItem

/**
 * Groups the newest-first traffic items by date and emits them together with
 * the search suggestions built from their status codes, methods and tags.
 */
class NetworkTrafficMapCollector<T>(private val downstream: FlowCollector<Any?>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException if value is not a list. Reversing the list sets the order that
        // the sections and the method suggestions follow.
        val data = (value as List<NetworkTrafficListItem>).reversed()
        // Codes are sorted as numbers before becoming strings, so 99 precedes 100. Codes of zero
        // or below are dropped.
        val status = data.asSequence()
            .distinctBy { it.statusCode }
            .map { it.statusCode }
            .filter { it > 0 }
            .sorted()
            .map { "$it" }
            .toSet()
        val methods = data
            .distinctBy { it.method }
            .filter { it.method.isNotBlank() }
            .map { it.method }
            .toSet()
        val tags = data.flatMap { it.tags }.distinct().sorted().toSet()
        // The union keeps statuses, then methods, then tags. A string found in more than one
        // source appears once.
        val suggestions = status + methods + tags
        val sections = data.groupBy { it.date }

        downstream.emit(sections to suggestions)
    }
}
