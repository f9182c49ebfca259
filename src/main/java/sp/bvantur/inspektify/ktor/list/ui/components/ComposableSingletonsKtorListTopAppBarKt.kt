/*
 * Holds the top app bar's fixed pieces as stored composable lambdas: a search placeholder text and
 * four icons. Each icon is tinted with the theme's onPrimary color so it stays readable on a
 * primary-colored bar. Because each lambda is a single stored value, the same instance is reused
 * wherever it is passed.
 */
package sp.bvantur.inspektify.ktor.list.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsKtorListTopAppBarKt {
  internal val searchPlaceholder: @Composable () -> Unit = {
      Text(text = "Search...")
  }

  /**
   * Each icon's contentDescription string is what accessibility services announce for it.
   */
  internal val clearSearchIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Close, contentDescription = "Clear Search",
          tint = MaterialTheme.colorScheme.onPrimary)
  }

  /**
   * The AutoMirrored variant flips the arrow automatically in right-to-left layouts.
   */
  internal val backIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back",
          tint = MaterialTheme.colorScheme.onPrimary)
  }

  internal val searchIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.Search, contentDescription = "Search",
          tint = MaterialTheme.colorScheme.onPrimary)
  }

  internal val clearItemsIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.Delete, contentDescription = "Clear Items",
          tint = MaterialTheme.colorScheme.onPrimary)
  }
}
