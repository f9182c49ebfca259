/*
 * Status category that ColorUtils turns into the status text color.
 */
package sp.bvantur.inspektify.ktor.list.domain.model

enum class StatusColor {
    Success,
    Error,
    Neutral,
}
