/*
 * Declares one lazily created drawable per image file and lets a caller register all three by name
 * into its own map. Each drawable pairs an id of the form "drawable:<name>" with a single file
 * path under the shared prefix.
 */
package torvomex.inspektify.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import kotlin.collections.setOf

/**
 * Must stay equal to the prefix Res.readBytes and Res.getUri prepend, so that both resolve to the
 * same files.
 */
private const val MD: String = "composeResources/torvomex.inspektify.generated.resources/"

internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
    DrawableResource(
      "drawable:compose_multiplatform",
    setOf(
      ResourceItem(setOf(), 
    "${MD}drawable/compose-multiplatform.xml", -1, -1),
    )
    )
  }

internal val Res.drawable.img_http_icon: DrawableResource by lazy {
    DrawableResource(
      "drawable:img_http_icon",
    setOf(
      ResourceItem(setOf(), 
    "${MD}drawable/img_http_icon.png", -1, -1),
    )
    )
  }

internal val Res.drawable.img_https_icon: DrawableResource by lazy {
    DrawableResource(
      "drawable:img_https_icon",
    setOf(
      ResourceItem(setOf(), 
    "${MD}drawable/img_https_icon.png", -1, -1),
    )
    )
  }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // put replaces an existing key, so each name must be unique or an earlier drawable is lost.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("img_http_icon", Res.drawable.img_http_icon)
  map.put("img_https_icon", Res.drawable.img_https_icon)
}
