package sp.bvantur.inspektify.ktor.core.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/** The background of a traffic item recorded in an older session. */
val ColorScheme.disabled: Color
    get() = Color(0xFFE0E0E0)
