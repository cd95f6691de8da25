/*
 * Holds the persisted game as a StateFlow, turns a dragged block's pixel bounds into a field cell,
 * and writes placements and resets back through preferences. The UI asks findPlacementTarget for a
 * cell while dragging, then passes that cell to commitPlaceBlock. placeBlock checks the cell again
 * against the stored game. One-shot UI events go out through effects.
 */
package dev.cyrevio.block_breaker.ui.field

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.cyrevio.block_breaker.CrashReporter
import dev.cyrevio.block_breaker.GamePreferences
import dev.cyrevio.block_breaker.dto.Blocks
import dev.cyrevio.block_breaker.dto.Game
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.ContributesIntoMap
import dev.zacsweers.metro.Inject
import dev.zacsweers.metrox.viewmodel.ViewModelKey
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@Inject
@ViewModelKey
@ContributesIntoMap(AppScope::class)
class FieldViewModel(
  private val preferences: GamePreferences,
  private val crashReporter: CrashReporter,
) : ViewModel() {

  /**
   * Sharing starts at construction, but the value stays null until preferences first emits, so
   * findPlacementTarget returns null until then.
   */
  val game: StateFlow<Game?> = preferences.gameFlow
    .stateIn(
      scope = viewModelScope,
      started = SharingStarted.Eagerly,
      initialValue = null
    )

  /**
   * Has no replay or buffer, so an effect emitted while nothing collects is lost.
   */
  private val mutableEffects = MutableSharedFlow<Effect>()
  val effects: SharedFlow<Effect> get() = mutableEffects

  fun resetGame() {
    viewModelScope.launch {
      crashReporter.log("Game reset")
      // ResetPosition is emitted only if reset returns normally, since both calls share one
      // runCatching.
      runCatching {
        preferences.reset()
        mutableEffects.emit(Effect.ResetPosition)
      }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        crashReporter.recordException(throwable)
      }
    }
  }

  // Returns the top-left cell the block would occupy, or null if it can't be placed there
  fun findPlacementTarget(
    fieldBounds: IntRect,
    blockBounds: IntRect,
    cellSize: Float,
    spacing: Float,
    contentPadding: Float,
    blockIndex: Int,
  ): IntOffset? {
    val game = game.value
    if (game == null) return null

    // A null slot gives no target.
    val block = game.blocks[blockIndex]
    if (block == null) return null

    val fieldDimension = game.field.dimension

    // With cellSize 40 the margin is 30 px, so the block's center may sit up to 30 px outside the
    // field and still count.
    val marginInCells = 0.75f
    val targetArea = IntRect(
      left = fieldBounds.left - (cellSize * marginInCells).roundToInt(),
      top = fieldBounds.top - (cellSize * marginInCells).roundToInt(),
      right = fieldBounds.right + (cellSize * marginInCells).roundToInt(),
      bottom = fieldBounds.bottom + (cellSize * marginInCells).roundToInt()
    )
    if (!targetArea.contains(blockBounds.center)) return null

    // With an offset of (130, 90), contentPadding 10, cellSize 36 and spacing 4, step is 40, so
    // the cell is ((130-10)/40, (90-10)/40) = (3, 2).
    val targetTopLeftPixel = blockBounds.topLeft - fieldBounds.topLeft
    val step = cellSize + spacing
    val targetTopLeftInCells = IntOffset(
      x = ((targetTopLeftPixel.x - contentPadding) / step).roundToInt(),
      y = ((targetTopLeftPixel.y - contentPadding) / step).roundToInt()
    )
    // The limit is clamped at 0, so a block wider than the field gives maxX 0 rather than a
    // negative range.
    val maxX = (fieldDimension - block.size.width).coerceAtLeast(minimumValue = 0)
    val maxY = (fieldDimension - block.size.height).coerceAtLeast(minimumValue = 0)

    // Expand by 1 unit in each direction for edge cases (well, not very edges)
    if (targetTopLeftInCells.x !in -1..maxX + 1 || targetTopLeftInCells.y !in -1..maxY + 1) {
      return null
    }

    // For dimension 8 and width 3, maxX is 5, so x = 6 snaps to 5 and x = -1 snaps to 0, while x =
    // 7 was already rejected.
    val finalTopLeftInCells = IntOffset(
      x = targetTopLeftInCells.x.coerceIn(0, maxX),
      y = targetTopLeftInCells.y.coerceIn(0, maxY)
    )

    if (!game.field.canPlaceBlockAt(block, finalTopLeftInCells)) return null

    return finalTopLeftInCells
  }

  /**
   * The coroutine is started and not awaited, so callers get no result; failures are only
   * recorded.
   */
  fun commitPlaceBlock(
    blockIndex: Int,
    coordinates: IntOffset,
  ) {
    viewModelScope.launch {
      runCatching {
        placeBlock(
          blockIndex = blockIndex,
          coordinates = coordinates
        )
      }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        crashReporter.recordException(throwable)
      }
    }
  }

  private suspend fun placeBlock(
    blockIndex: Int,
    coordinates: IntOffset,
  ) {
    // Set inside the update lambda and read once updateGame has returned.
    var anyLineHasBeenCleared = false
    preferences.updateGame { game ->
      val block = game.blocks[blockIndex] ?: return@updateGame game

      if (!game.field.canPlaceBlockAt(block, coordinates)) return@updateGame game

      // The uncleared field is what gets stored; only the line count from the next call is used,
      // so filled lines stay on the board until the second step.
      val fieldWithBlock = game.field.placeBlock(block, coordinates)
      val clearLinesResult = fieldWithBlock.clearFilledLines()
      anyLineHasBeenCleared = clearLinesResult.second > 0

      game.copy(
        field = fieldWithBlock,
        blocks = game.blocks.remove(index = blockIndex).let { blocks ->
          // Choose a new set of blocks once the last one has been placed on the board
          if (blocks.isEmpty) Blocks.random() else blocks
        },
        score = game.score + block.cellsCount
      )
    }

    // Clearing runs on the current stored field and is skipped if no line is filled by then. The
    // bonus is lines times dimension, so 2 lines on an 8-wide field add 16.
    if (anyLineHasBeenCleared) {
      // Filled lines are cleared in a second step, after a short delay
      delay(duration = 50.toDuration(DurationUnit.MILLISECONDS))
      preferences.updateGame { game ->
        val result = game.field.clearFilledLines()
        if (result.second == 0) return@updateGame game
        val bonus = result.second * game.field.dimension
        game.copy(
          field = result.first,
          score = game.score + bonus
        )
      }
    }
  }
}
