/*
 * Persists one block-breaker game in a preferences DataStore and exposes it as a flow of Game
 * values. Every read, whether by gameFlow or inside an edit, goes through parseGame, which
 * substitutes defaults for missing or unparseable entries. updateGame and reset write within
 * DataStore's edit transaction. Storage failures go to crashReporter and are swallowed, while
 * cancellation is rethrown.
 */
package dev.cyrevio.block_breaker

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import dev.cyrevio.block_breaker.dto.Blocks
import dev.cyrevio.block_breaker.dto.Field
import dev.cyrevio.block_breaker.dto.Game
import dev.zacsweers.metro.Inject
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class GamePreferences
@Inject
constructor(
    private val dataStore: DataStore<Preferences>,
    private val crashReporter: CrashReporter
) {
    companion object {
        internal val BlocksKey = stringPreferencesKey("Blocks")
        internal val FieldKey = stringPreferencesKey("Field")
        internal val ScoreKey = longPreferencesKey("Score")
        private val TopScoreKey = longPreferencesKey("TopScore")
    }

    // Lazy and reused, so every parse that lacks readable saved blocks yields the same random set
    // for this instance rather than new blocks on each emission.
    private val defaultBlocks by lazy {
        Blocks.random()
    }

    val gameFlow: Flow<Game> =
        dataStore.data
            .catch {
                // Cancellation is rethrown so the collecting coroutine stops instead of being fed
                // an empty store.
                if (it is CancellationException) {
                    throw it
                }
                crashReporter.recordException(it)
                // A failed read falls back to an empty store
                emit(emptyPreferences())
            }
            .map {
                parseGame(it)
            }

    internal fun parseGame(preferences: Preferences): Game {
        val score = preferences[ScoreKey] ?: 0L
        // Top score is never below the current score: a stored score of 120 with a top of 100
        // gives a top score of 120.
        val topScore = max(preferences[TopScoreKey] ?: 0L, score)
        val field =
            (preferences[FieldKey]
                ?.let {
                    // A corrupt field string is logged and replaced by Field.Empty rather than
                    // failing the whole parse.
                    runCatching {
                        Field.Saver.to(it)
                    }
                        .onFailure {
                            crashReporter.log("Failed to parse saved field")
                            crashReporter.recordException(it)
                        }
                        .getOrNull()
                } ?: Field.Empty)
        val blocks =
            (preferences[BlocksKey]
                ?.let {
                    runCatching {
                        Blocks.Saver.to(it)
                    }
                        .onFailure {
                            crashReporter.log("Failed to parse saved blocks")
                            crashReporter.recordException(it)
                        }
                        .getOrNull()
                } ?: defaultBlocks)
        return Game(field, blocks, score, topScore)
    }

    suspend fun updateGame(function: (Game) -> Game) {
        dataStore
            .runCatching {
                // The game is rebuilt from the preferences inside the edit, so function sees the
                // latest stored state and the read, change and write form one transaction.
                edit { preferences ->
                    val source = parseGame(preferences)
                    val updated = function(source)
                    // Top score only grows: a stored top of 500 with an updated score of 300 and
                    // top of 0 stays 500.
                    val topScore = max(source.topScore, max(updated.score, updated.topScore))
                    preferences[FieldKey] = Field.Saver.from(updated.field)
                    preferences[BlocksKey] = Blocks.Saver.from(updated.blocks)
                    preferences[ScoreKey] = updated.score
                    preferences[TopScoreKey] = topScore
                }
            }
            .onFailure {
                if (it is CancellationException) {
                    throw it
                }
                // Other failures are only reported, so the caller gets no exception.
                crashReporter.recordException(it)
            }
    }

    suspend fun reset() {
        dataStore
            .runCatching {
                // TopScoreKey is left untouched, so the best score survives a reset, and the
                // blocks get a fresh random set rather than defaultBlocks.
                edit { preferences ->
                    preferences[FieldKey] = Field.Saver.from(Field.Empty)
                    preferences[ScoreKey] = 0L
                    preferences[BlocksKey] = Blocks.Saver.from(Blocks.random())
                }
            }
            .onFailure {
                if (it is CancellationException) {
                    throw it
                }
                crashReporter.recordException(it)
            }
    }
}
