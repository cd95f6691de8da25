/*
 * Builds fixtures shared by the tests: a real dependency graph over a throwaway data store, a
 * crash reporter that records instead of sending, and saved block strings. Helpers seed a game,
 * make view models, build fields from cell indexes and wait on flows. Each TestGraph gets its own
 * temporary file, so tests don't share saved state.
 */
package dev.cyrevio.block_breaker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import dev.cyrevio.block_breaker.dto.Blocks
import dev.cyrevio.block_breaker.dto.Field
import dev.cyrevio.block_breaker.dto.Game
import dev.cyrevio.block_breaker.utils.createDataStore
import dev.zacsweers.metro.createGraphFactory
import java.nio.file.Files
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

// Saved forms of tray blocks: a Coral two-cell stick, an Amber single cell, a Teal 3x3 square.
const val Stick = "0:0,0;1,0"
const val Dot = "1:0,0"
const val Square3 = "3:0,0;0,1;0,2;1,0;1,1;1,2;2,0;2,1;2,2"

/** Records what the program reports, so tests can see it. */
class RecordingCrashReporter : CrashReporter {
    /**
     * The list is synchronised so that reports appended from several threads don't race.
     */
    val exceptions: MutableList<Throwable> = java.util.Collections.synchronizedList(mutableListOf())
    override fun recordException(throwable: Throwable) { exceptions += throwable }
    override fun log(message: String) = Unit
}

/** The real graph, as Main.kt builds it, over a data store in a fresh temporary file. */
class TestGraph {
    val reporter = RecordingCrashReporter()
    val dataStore = createDataStore {
        Files.createTempDirectory("block_breaker").resolve("Preferences.preferences_pb").toString()
    }
    val component = createGraphFactory<SharedAppComponent.Factory>().create(dataStore, reporter)
    // Built as the graph builds it for FieldViewModel.
    val gamePreferences = GamePreferences(dataStore, reporter)

    fun seed(field: Field, blocks: String, score: Long = 0) = apply {
        // Writes the game before any view model is made, so view models created later read this
        // game from the store. topScore is given as 0.
        runBlocking { gamePreferences.updateGame { Game(field, Blocks.Saver.to(blocks), score, 0) } }
    }

    /**
     * reified T lets the class be passed to the graph's view-model factory, which is called with
     * empty CreationExtras.
     */
    inline fun <reified T : ViewModel> viewModel(): T =
        component.metroViewModelFactory.create(T::class, CreationExtras.Empty)
}

/** A field with the given cells filled. */
fun fieldOf(cells: Iterable<Int>): Field =
    Field.Saver.to((0..<100).joinToString("") { if (it in cells) "1" else "0" })

/** No 3x3 square fits: every 3x3 window holds one of the cells whose x and y are 2, 5 or 8. */
val NoRoomFor3x3 = fieldOf(listOf(2, 5, 8).flatMap { y -> listOf(2, 5, 8).map { x -> y * 10 + x } })

/**
 * Fails with a timeout after 10 seconds if no value matches, and runBlocking blocks the calling
 * thread while it waits.
 */
fun <T> Flow<T>.await(predicate: (T) -> Boolean): T = runBlocking { withTimeout(10_000) { first(predicate) } }
