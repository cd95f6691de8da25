/*
 * Draws the score header, a square board grid and a tray of three block slots whose blocks the
 * player drags onto the board. Field holds the ghost preview and the index of the active block,
 * hands them to the grid cells and to each DraggableBlock, and builds the callbacks through which
 * a block reports drag activity and ghost coordinates. On release a block asks the view model for
 * a placement target from window-pixel bounds, then either animates onto that cell and commits, or
 * animates back to its slot. The grid's measured window bounds feed both the cell size and the
 * snap math, so both sides use the same pixels.
 */
package dev.cyrevio.block_breaker.ui.field

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onLayoutRectChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.util.fastForEach
import androidx.compose.ui.zIndex

import dev.cyrevio.block_breaker.dto.Block
import dev.cyrevio.block_breaker.dto.Game
import dev.cyrevio.block_breaker.ui.theme.Colors
import dev.cyrevio.block_breaker.ui.theme.LocalColors
import dev.cyrevio.block_breaker.ui.theme.Typography

import kotlin.math.roundToInt

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * ContentPadding is used in pixel math for the grid's inner padding, so it must stay equal to the
 * PaddingValues(Spacing * 2) given to the grid.
 */
private val Spacing: Dp = 4.dp
private val ContentPadding: Dp = Spacing * 2f

internal val Corner: Dp = 8.dp

/**
 * Extra lift above the finger while dragging. The lift target is -(blockHeight / 2 + 48dp), so the
 * whole block sits above the touch point.
 */
private val DragFingerClearance: Dp = 48.dp

@Composable
fun ColumnScope.Field(gameState: Game, viewModel: FieldViewModel) {
    val colors = LocalColors.current
    val density = LocalDensity.current

    val fieldDimension = gameState.field.dimension

    // Window rectangle of the grid, Zero until the first layout pass; cell size, placement lookup
    // and snap targets all read it.
    var fieldBounds by remember { mutableStateOf(IntRect.Zero) }

    //region Field
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        BasicText(
            text = gameState.topScore.toString(),
            style = Typography.HeadingS,
            softWrap = false,
            maxLines = 1,
            color = { colors.topScore },
        )

        BasicText(
            text = gameState.score.toString(),
            style = Typography.HeadingM,
            softWrap = false,
            maxLines = 1,
            color = { colors.score },
        )
    }

    // ghostState is the shared preview read by the grid cells; ghostBlockIndexState is the tray
    // slot being dragged, or null when no drag is in progress.
    val ghostState = remember { mutableStateOf<GhostPreview?>(null) }
    val ghostBlockIndexState = remember { mutableStateOf<Int?>(null) }
    // Plain one-element arrays inside remember can be changed during composition without being
    // snapshot state, so writing them here triggers no further recomposition.
    val blocksBatchId = remember { IntArray(1) }
    val previousBlocks = remember { arrayOf(gameState.blocks) }
    // True only during the composition that detects a new batch; DraggableBlock freezes it on its
    // first composition.
    var isNewBlockBatch = false

    // A new batch starts whenever the blocks change to a full set of three.
    if (previousBlocks[0] != gameState.blocks) {
        val current = gameState.blocks
        // Example: blocks going from (A, null, null) to (D, E, F) bump the batch id, while placing
        // D to get (null, E, F) only updates previousBlocks.
        if (current.first != null && current.second != null && current.third != null) {
            blocksBatchId[0] = blocksBatchId[0] + 1
            isNewBlockBatch = true
        }
        previousBlocks[0] = current
    }

    BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // The board is at most 1/1.4 of the height so the tray keeps room. Example: 400dp wide by
        // 700dp tall gives min(400, 500) = 400dp.
        val fieldSize = minOf(maxWidth, maxHeight / 1.4f)
        val fieldWidth = if (fieldBounds.width > 0) with(density) { fieldBounds.width.toDp() } else fieldSize
        // Cell size is derived from the measured grid width so drag math and grid layout agree;
        // before the grid has been measured the board size is used instead.
        val cellSize = remember(fieldWidth, fieldDimension) {
            // Example: width 360dp and dimension 8 give (360 - 16 - 4 * 7) / 8 = 39.5dp per cell.
            if (fieldWidth > 0.dp && fieldDimension > 0) {
                (fieldWidth - ContentPadding * 2 - Spacing * (fieldDimension - 1)) / fieldDimension
            } else {
                0.dp
            }
        }

        Column(modifier = Modifier.width(fieldSize).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
            // Fixed columns, no scrolling and a 1:1 aspect ratio keep cell positions predictable;
            // bounds are reported with no throttle or debounce so drag math follows layout changes
            // at once.
            LazyVerticalGrid(
                columns = GridCells.Fixed(fieldDimension),
                verticalArrangement = Arrangement.spacedBy(Spacing),
                horizontalArrangement = Arrangement.spacedBy(Spacing),
                contentPadding = PaddingValues(Spacing * 2),
                userScrollEnabled = false,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .onLayoutRectChanged(throttleMillis = 0, debounceMillis = 0) { fieldBounds = it.boundsInWindow },
            ) {
                // The cell renderer gets the ghost State holder itself rather than its current
                // value.
                val cellItem = CellItem(gameState.field, fieldDimension, colors, ghostState)
                items(
                    gameState.field.size,
                    key = CellKey({ index, _ -> index }, gameState.field),
                    contentType = CellContentType(),
                ) { index -> with(cellItem) { invoke(index) } }
            }

            Row(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // There are always three slots; an empty slot (null block) keeps its weight, so
                // the other blocks do not shift.
                for (index in 0 until 3) {
                    val block = gameState.blocks.get(index)
                    // The slot being dragged is raised to zIndex 10 so its block is drawn over the
                    // neighbouring slots while it travels across them.
                    val isActive = ghostBlockIndexState.value == index
                    Box(
                        modifier = Modifier.weight(1f).fillMaxHeight().zIndex(if (isActive) 10f else 0f),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Blocks are not drawn until a positive cell size exists, because their
                        // size and drag math depend on it.
                        if (block != null && cellSize > 0.dp) {
                            // Keying on batch id, slot and block discards all remembered drag,
                            // animation and appearance state whenever a new batch arrives or the
                            // slot's block changes.
                            key(blocksBatchId[0], index, block) {
                                // Pixel values for placement are converted with the current
                                // density at call time. The ghost callback writes state only when
                                // the preview really changes, which avoids needless cell updates
                                // during a drag.
                                DraggableBlock(
                                    block = block,
                                    blockIndex = index,
                                    animateAppearance = isNewBlockBatch,
                                    cellSize = cellSize,
                                    colors = colors,
                                    density = density,
                                    fieldBounds = fieldBounds,
                                    viewModel = viewModel,
                                    onActiveChange = { active ->
                                        if (active) {
                                            ghostBlockIndexState.value = index
                                        } else if (ghostBlockIndexState.value == index) {
                                            // Only the slot that owns the active index may clear
                                            // it, so a late release from one block cannot erase
                                            // another block's ghost.
                                            ghostBlockIndexState.value = null
                                            ghostState.value = null
                                        }
                                    },
                                    onGhostChange = { coords ->
                                        val ghost: GhostPreview? = coords?.let { GhostPreview(block, it) }
                                        if (ghostState.value != ghost) ghostState.value = ghost
                                    },
                                    findPlacementTarget = { blockBounds ->
                                        viewModel.findPlacementTarget(
                                            fieldBounds,
                                            blockBounds,
                                            with(density) { cellSize.toPx() },
                                            with(density) { Spacing.toPx() },
                                            with(density) { ContentPadding.toPx() },
                                            index,
                                        )
                                    },
                                    onCommitPlacement = { coords ->
                                        viewModel.commitPlaceBlock(index, coords)
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    //endregion
}

/**
 * One tray block: it scales up and lifts above the finger while dragged, and on release snaps to a
 * grid cell and commits, or springs back to its slot.
 */
@Composable
private fun DraggableBlock(
    block: Block,
    blockIndex: Int,
    animateAppearance: Boolean,
    cellSize: Dp,
    colors: Colors,
    density: Density,
    fieldBounds: IntRect,
    viewModel: FieldViewModel,
    onActiveChange: (Boolean) -> Unit,
    onGhostChange: (IntOffset?) -> Unit,
    findPlacementTarget: (IntRect) -> IntOffset?,
    onCommitPlacement: (IntOffset) -> Unit,
) {
    val scope = rememberCoroutineScope()

    var slotBounds by remember { mutableStateOf(IntRect.Zero) }

    val dragOffset = remember { mutableStateOf(Offset.Zero) }
    val returnAnimationOffset = remember { Animatable(Offset.Zero, Offset.VectorConverter) }
    // Frozen at first composition, so later compositions where animateAppearance is false do not
    // cancel the entrance.
    val shouldAnimateAppearance = remember { animateAppearance }
    val appearScale = remember { Animatable(if (shouldAnimateAppearance) 0f else 1f) }
    // The running settle or snap coroutine. A new one is launched only after the previous one is
    // cancelled.
    val returnJob = remember { mutableStateOf<Job?>(null) }
    val isDragging = remember { mutableStateOf(false) }
    // Keeps the block at full scale while it flies onto the grid, so it lands cell-aligned instead
    // of shrinking.
    val isSnappingToGrid = remember { mutableStateOf(false) }

    // The pointer handler and effects live longer than one composition; reading through these
    // holders gives them the latest callbacks and field bounds without restarting them.
    val updatedFindPlacementTarget = rememberUpdatedState(findPlacementTarget)
    val updatedOnCommitPlacement = rememberUpdatedState(onCommitPlacement)
    val updatedOnActiveChange = rememberUpdatedState(onActiveChange)
    val updatedOnGhostChange = rememberUpdatedState(onGhostChange)
    val updatedFieldBounds = rememberUpdatedState(fieldBounds)

    if (shouldAnimateAppearance) {
        LaunchedEffect(Unit) { draggableBlockAppear(blockIndex, appearScale) }
    }

    val interactionScale by animateFloatAsState(
        targetValue = if (isDragging.value || isSnappingToGrid.value) 1f else 0.55f,
        animationSpec = spring(stiffness = Spring.StiffnessLow),
    )
    // Example: a 3x2 block with cellSize 40dp and spacingCount (2, 1) is 3 * 40 + 4 * 2 = 128dp
    // wide and 2 * 40 + 4 = 84dp high.
    val blockWidth = block.size.width * cellSize + Spacing * block.spacingCount.x
    val blockHeight = block.size.height * cellSize + Spacing * block.spacingCount.y
    // For an 84dp-high block the lift target is -(42 + 48) = -90dp, converted to pixels.
    val fingerLiftTargetPx = remember(blockHeight, density) {
        with(density) { -(blockHeight / 2 + DragFingerClearance).toPx() }
    }
    val fingerLiftOffsetYState = animateFloatAsState(
        targetValue = if (isDragging.value) fingerLiftTargetPx else 0f,
        animationSpec = spring(stiffness = Spring.StiffnessLow),
    )
    // The State itself is also passed to the drag handler, which can read the current lift value
    // from it.
    val fingerLiftOffsetY by fingerLiftOffsetYState

    // Block bounds in window pixels for a given visual offset, centred on the block's slot.
    val computeBlockBounds: (Offset) -> IntRect = remember(blockWidth, density, blockHeight) {
        { visualOffset ->
            val widthPx = with(density) { blockWidth.toPx() }
            val heightPx = with(density) { blockHeight.toPx() }
            // slotBounds is read when the lambda runs, not captured. Example at density 1: slot
            // centre (200, 1500), offset (10, -300) and a 128x84 block give centre (210, 1200) and
            // top-left (146, 1158).
            val slotCenter = slotBounds.center
            val centerInWindow = IntOffset(
                slotCenter.x + visualOffset.x.roundToInt(),
                slotCenter.y + visualOffset.y.roundToInt(),
            )
            val topLeft = IntOffset(
                (centerInWindow.x - widthPx / 2).roundToInt(),
                (centerInWindow.y - heightPx / 2).roundToInt(),
            )
            val size = IntSize(widthPx.roundToInt(), heightPx.roundToInt())
            IntRect(topLeft, size)
        }
    }

    // Any effect from the view model aborts the local drag. It cancels a running settle or snap,
    // clears the ghost and releases the active slot.
    LaunchedEffect(viewModel) {
        // Keyed on the view model, so the collector runs for the whole life of this block.
        draggableBlockEffects(
            viewModel, returnJob, isDragging, isSnappingToGrid,
            updatedOnGhostChange, updatedOnActiveChange, dragOffset,
        )
    }

    // The updated ghost and active callbacks are handed to the disposable, so the latest versions
    // are the ones it can reach when the block leaves composition.
    DisposableEffect(Unit) { GhostActiveDisposable(updatedOnGhostChange, updatedOnActiveChange) }

    // Ends a drag: the block either snaps onto the grid target or returns to its slot.
    val finishDrag: () -> Unit = {
        if (isDragging.value) {
            // The finger lift is folded into the offset so the settle animation starts where the block is drawn.
            val startOffset = Offset(dragOffset.value.x, dragOffset.value.y + fingerLiftOffsetY)
            // From here on the lift is counted in dragOffset only; graphicsLayer stops adding it
            // once isDragging is false.
            dragOffset.value = startOffset
            isDragging.value = false
            updatedOnGhostChange.value(null)

            val blockWidthPx = with(density) { blockWidth.toPx() }
            val blockHeightPx = with(density) { blockHeight.toPx() }
            // The target is searched from the bounds where the block is drawn at release, lift
            // included.
            val finalCoords = updatedFindPlacementTarget.value(computeBlockBounds(startOffset))

            // Any previous settle is cancelled before a new job is stored, so two animations never
            // drive dragOffset at once.
            returnJob.value?.cancel()
            if (finalCoords != null) {
                isSnappingToGrid.value = true
                val cellPx = with(density) { cellSize.toPx() }
                val spacingPx = with(density) { Spacing.toPx() }
                val paddingPx = with(density) { ContentPadding.toPx() }
                val effectiveCellPx = cellPx + spacingPx
                val fieldRect = updatedFieldBounds.value
                // Example: field left 20px, padding 8px, cell 40px and spacing 4px give targetLeft
                // = 20 + 8 + 2 * 44 = 116 for column 2.
                val targetLeft = fieldRect.left + paddingPx + finalCoords.x * effectiveCellPx
                val targetTop = fieldRect.top + paddingPx + finalCoords.y * effectiveCellPx
                // baseLeft and baseTop are the block's top-left at zero offset, so the difference
                // is the translation that puts the top-left on the target cell. With baseLeft 146
                // the offset x is -30.
                val baseLeft = slotBounds.center.x - blockWidthPx / 2f
                val baseTop = slotBounds.center.y - blockHeightPx / 2f
                val targetOffset = Offset(
                    targetLeft - baseLeft,
                    targetTop - baseTop,
                )
                // The commit runs only after the snap finishes. If the job is cancelled, the
                // placement is not committed.
                returnJob.value = scope.launch {
                    draggableBlockReturn(
                        returnAnimationOffset, startOffset, targetOffset,
                        updatedOnCommitPlacement, finalCoords, dragOffset,
                    )
                }
            } else {
                // With no valid target the block animates back to its slot. This path gets
                // isDragging and the active callback, while the snap path does not.
                returnJob.value = scope.launch {
                    finishDragReturn(returnAnimationOffset, startOffset, isDragging, updatedOnActiveChange, dragOffset)
                }
            }
        }
    }

    // The whole slot takes the touch, not only the drawn tiles. Pointer input restarts when the
    // block or cell size changes, and the handler shares the same state holders as finishDrag.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .onLayoutRectChanged(throttleMillis = 0, debounceMillis = 0) { slotBounds = it.boundsInWindow }
            .pointerInput(
                block,
                cellSize,
                DraggableBlockDragHandler(
                    isSnappingToGrid, returnJob, isDragging, updatedOnActiveChange, finishDrag, dragOffset,
                    updatedFindPlacementTarget, computeBlockBounds, updatedOnGhostChange, fingerLiftOffsetYState,
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Spacer(
            modifier = Modifier
                .requiredSize(blockWidth, blockHeight)
                .graphicsLayer {
                    // Appearance and interaction scale multiply, so a block entering while being
                    // dragged still grows from zero.
                    val scale = interactionScale * appearScale.value
                    // The lift applies only while dragging, because finishDrag has already folded
                    // it into dragOffset and adding it again would move the block twice.
                    val fingerLiftY = if (isDragging.value) fingerLiftOffsetY else 0f
                    translationX = dragOffset.value.x
                    translationY = dragOffset.value.y + fingerLiftY
                    scaleX = scale
                    scaleY = scale
                    // Clamped so a scale outside 0..1 never yields an invalid alpha.
                    alpha = appearScale.value.coerceIn(0f, 1f)
                }
                .drawBehind {
                    val blockColor = colors.blockColor(block.color)
                    val cellPx = cellSize.toPx()
                    val spacingPx = Spacing.toPx()
                    val cornerPx = Corner.toPx()
                    // Each point is a tile in block-local space at point * (cell + spacing).
                    // Example: point (2, 1) with a 40px cell and 4px spacing is drawn at (88, 44).
                    block.list.fastForEach { point ->
                        val tileLeft = point.x * (cellPx + spacingPx)
                        val tileTop = point.y * (cellPx + spacingPx)
                        drawRoundRect(
                            color = blockColor,
                            topLeft = Offset(tileLeft, tileTop),
                            size = Size(cellPx, cellPx),
                            cornerRadius = CornerRadius(cornerPx, cornerPx),
                        )
                    }
                },
        )
    }
}
