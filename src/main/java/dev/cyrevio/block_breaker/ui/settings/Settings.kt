/*
 * Draws a gear button that shows or hides a column of theme-mode buttons, one for each ThemeMode
 * entry. The mode buttons slide in one after another and slide out in reverse order. Tapping one
 * passes its mode to SettingsViewModel.updateMode and closes the column, and an open column also
 * closes itself after five seconds. The private Button gives every button the same round look from
 * LocalColors.
 */
package dev.cyrevio.block_breaker.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import dev.cyrevio.block_breaker.resource.Drawables
import dev.cyrevio.block_breaker.ui.kit.Icon
import dev.cyrevio.block_breaker.ui.theme.LocalColors
import dev.zacsweers.metrox.viewmodel.LocalMetroViewModelFactory
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

private val AnimationParts = ThemeMode.entries.size
/**
 * Integer division: with the three entries each step is 100 ms, so the whole stagger spans about
 * 300 ms.
 */
private val AnimationPartDelayTime = 300 / AnimationParts

@Composable
fun Settings() {
  val settingsViewModel: SettingsViewModel = viewModel(factory = LocalMetroViewModelFactory.current)
  var isExpanded by remember { mutableStateOf(false) }

  // Collapse the menu automatically after a while
  if (isExpanded) {
    // The effect starts when isExpanded turns true and is cancelled once the if drops it, so
    // closing and reopening restarts the five-second countdown.
    LaunchedEffect(Unit) {
      delay(5.seconds)
      isExpanded = false
    }
  }

  Column(
    modifier = Modifier.padding(vertical = 8.dp),
    verticalArrangement = Arrangement.spacedBy(4.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    Button(Drawables.ic_settings) { isExpanded = isExpanded.not() }

    for (i in 0..<AnimationParts) {
      val mode = ThemeMode.entries[i]
      val icon = when (mode) {
        ThemeMode.Light -> Drawables.ic_sun
        ThemeMode.Dark -> Drawables.ic_moon
        ThemeMode.System -> Drawables.ic_watch
      }

      // Entry i enters after 100·i ms and exits after 100·(3−i) ms, so the bottom button (i=2)
      // leaves first at 100 ms and the top one last at 300 ms; { it } slides by the full width.
      AnimatedVisibility(
        visible = isExpanded,
        enter = slideInHorizontally(
          tween(150, AnimationPartDelayTime * i, EaseInOut),
        ) { it },
        exit = slideOutHorizontally(
          tween(150, AnimationPartDelayTime * (AnimationParts - i), EaseInOut),
        ) { it },
      ) {
        Button(icon) {
          settingsViewModel.updateMode(mode)
          isExpanded = false
        }
      }
    }
  }
}

@Composable
private fun Button(icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
  val colors = LocalColors.current
  // clickable comes before clip, so the tap area is the whole 48 dp square; the caller's modifier
  // is appended last.
  Box(
    modifier = Modifier
      .padding(horizontal = 8.dp)
      .clickable(onClick = onClick)
      .size(48.dp)
      .clip(CircleShape)
      .drawBehind { drawRect(colors.button) }.then(modifier),
    contentAlignment = Alignment.Center,
  ) {
    Icon(icon, colors.onButtonText, modifier = Modifier.size(24.dp))
  }
}
