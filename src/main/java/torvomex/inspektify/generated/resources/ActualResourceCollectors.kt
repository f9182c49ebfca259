/*
 * Builds maps from resource name to resource object, one per kind, each created lazily on first
 * read and then reused; only the drawable map gets entries.
 */
package torvomex.inspektify.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
internal actual val `Res`.allDrawableResources: Map<String, DrawableResource> by lazy {
    // The collector fills a fresh mutable map, which is then exposed read-only; keys are bare
    // names such as "img_http_icon", without the "drawable:" prefix.
    mutableMapOf<String, DrawableResource>().also {
        _collectCommonMainDrawable0Resources(it)
    }
}

@OptIn(InternalResourceApi::class)
internal actual val `Res`.allStringResources: Map<String, StringResource> by lazy {
    // No entries are added here, so any lookup by name returns null.
    mutableMapOf<String, StringResource>()
}

@OptIn(InternalResourceApi::class)
internal actual val `Res`.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}

@OptIn(InternalResourceApi::class)
internal actual val `Res`.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>()
}

@OptIn(InternalResourceApi::class)
internal actual val `Res`.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>()
}
