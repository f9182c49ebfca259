/*
 * Root object whose nested objects serve as receivers for per-kind resource properties, with
 * helpers that read or locate a file by path relative to the resource directory.
 */
package torvomex.inspektify.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@Suppress("ObjectPropertyName", "RemoveRedundantQualifierName")
public object Res {
  public object array

  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/torvomex.inspektify.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/torvomex.inspektify.generated.resources/" + path)

  public object drawable

  public object font

  public object plurals

  public object string
}
