/*
 * Lays out the game screen. It gets FieldViewModel through the graph's view-model factory,
 * collects its game state and draws the field in a full-screen column. When the game's dialog flag
 * is set, an animated blur softens that column and a faded overlay shows an end message with a
 * button that calls resetGame. The settings control sits in its own box. Compose stacks siblings
 * in the order they are emitted, so the column, the overlay and the settings box must keep their
 * sequence.
 */
package dev.cyrevio.block_breaker.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import dev.cyrevio.block_breaker.ui.field.Field
import dev.cyrevio.block_breaker.ui.field.FieldViewModel
import dev.cyrevio.block_breaker.ui.kit.blur
import dev.cyrevio.block_breaker.ui.settings.Settings
import dev.cyrevio.block_breaker.ui.theme.LocalColors
import dev.cyrevio.block_breaker.ui.theme.Typography
import dev.zacsweers.metrox.viewmodel.LocalMetroViewModelFactory
import androidx.compose.ui.draw.BlurredEdgeTreatment

/**
 * onGameLoaded defaults to a no-op, so callers that don't need to hear about the first loaded
 * state can leave it out.
 */
@Composable
fun Content(onGameLoaded: () -> Unit = {}) {
  val colors = LocalColors.current
  val factory = LocalMetroViewModelFactory.current
  // viewModel() keeps the instance in the nearest ViewModelStoreOwner, so recompositions reuse one
  // FieldViewModel instead of asking the factory again.
  val viewModel = viewModel<FieldViewModel>(factory = factory)
  // game stays null until the view model has a state to show, and every use below guards for that.
  val game by viewModel.game.collectAsStateWithLifecycle()
  // SideEffect runs after every successful recomposition while game is non-null, so onGameLoaded
  // may fire many times and must tolerate repeats.
  game?.let { SideEffect { onGameLoaded() } }
  // No game yet counts as no dialog, so nothing is blurred or covered while loading.
  val dialog = game?.dialog ?: false
  // Goes from 0 to 1 while the dialog shows and back to 0 when it closes, scaling the blur on the
  // field.
  val blurState = animateFloatAsState(
    targetValue = (if (dialog) 1f else 0f),
    animationSpec = tween()
  )
  // The blur covers the whole column, background included, at a fixed 10 dp radius. The amount is
  // passed as a lambda over blurState, so the current animated value is supplied each time it is
  // read.
  Column(
    Modifier
      .fillMaxSize()
      .drawBehind { drawRect(colors.background) }
      .blur(10.dp, null, { blurState.value }, BlurredEdgeTreatment.Rectangle.shape),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // Keeps the field below the status bar and then adds a 24 dp gap.
    Spacer(Modifier.statusBarsPadding())
    Spacer(Modifier.height(24.dp))
    // Until the first game state arrives, only the spacers are laid out.
    game?.let { Field(it, viewModel) }
    Spacer(Modifier.navigationBarsPadding())
  }
  // Kept outside the blurred Column so the dialog text stays sharp, and emitted after it so it
  // sits above the field.
  AnimatedVisibility(dialog, enter = fadeIn(tween()), exit = fadeOut(tween())) {
    // Swallows taps so they don't reach the field underneath the dialog
    Column(Modifier.fillMaxSize()
      .pointerInput(Unit) {
        detectTapGestures(onTap = {})
      }, Arrangement.Center, Alignment.CenterHorizontally) {
      // The heading and the button label both take colors.onButtonText.
      BasicText("The end", style = Typography.HeadingS, softWrap = false, color = { colors.onButtonText })
      Spacer(Modifier.height(20.dp))
      // clickable comes first in the chain, and a rounded rectangle with a 10 dp corner radius is
      // drawn behind the 150 by 50 dp label box.
      Box(Modifier
        .clickable { viewModel.resetGame() }
        .size(150.dp, 50.dp)
        .drawBehind { val r = 10.dp.toPx() ; drawRoundRect(color = colors.button, cornerRadius = CornerRadius(r, r)) },
        contentAlignment = Alignment.Center
      ) {
        BasicText("Try Again", style = Typography.BodyBold, softWrap = false, maxLines = 1, color = { colors.onButtonText })
      }
    }
  }
  // Emitted last, so it lands above the dialog overlay and stays reachable while that overlay is
  // shown.
  Box(Modifier.fillMaxWidth().statusBarsPadding(), contentAlignment = Alignment.TopEnd) {
    // Settings takes no arguments here and is aligned to the top end, just below the status bar.
    Settings()
  }
}
