/*
 * Wraps content in MaterialTheme with one of two fixed color schemes, chosen by the darkTheme
 * flag, which defaults to the system setting. Outside the layout preview, a side effect after each
 * composition paints the status bar with the chosen scheme's background and sets the icon contrast
 * to match.
 */
package com.lormerix.android.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val LightColors = lightColorScheme(
  primary = FluxSlate,
  onPrimary = Color.White,
  secondary = FluxSky,
  onSecondary = FluxNavy,
  tertiary = FluxSuccess,
  background = FluxCream,
  onBackground = FluxInk,
  surface = FluxCard,
  onSurface = FluxInk,
)

private val DarkColors = darkColorScheme(
  primary = FluxSky,
  onPrimary = FluxNavy,
  secondary = FluxSlate,
  onSecondary = Color.White,
  tertiary = FluxSuccess,
  background = FluxNavy,
  onBackground = Color(0xFFF5F7FA),
  surface = Color(0xFF132234),
  onSurface = Color(0xFFF5F7FA),
)

@Composable
fun LormeRixTheme(
  darkTheme: Boolean = isSystemInDarkTheme(),
  content: @Composable () -> Unit,
) {
  val colors = if (darkTheme) DarkColors else LightColors
  val view = LocalView.current
  // Preview rendering has no real Activity window, so the window changes are skipped there.
  if (!view.isInEditMode) {
    // Match the status bar to the theme background.
    SideEffect {
      val window = (view.context as Activity).window
      window.statusBarColor = colors.background.toArgb()
      // A light status bar appearance means dark icons, which suit the light theme's pale
      // background; the dark theme gets light icons.
      WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
    }
  }
  MaterialTheme(colorScheme = colors, typography = Typography(), content = content)
}
