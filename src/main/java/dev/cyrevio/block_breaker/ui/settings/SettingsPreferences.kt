/*
 * Stores the theme choice as an int in a Preferences DataStore and exposes it as a flow. Read
 * failures are reported and replaced with empty preferences, and write failures are reported
 * rather than thrown; cancellation is rethrown on both paths.
 */
package dev.cyrevio.block_breaker.ui.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey

import dev.cyrevio.block_breaker.CrashReporter
import dev.zacsweers.metro.Inject

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

@Inject
class SettingsPreferences(
    private val dataStore: DataStore<Preferences>,
    private val crashReporter: CrashReporter
) {
    /**
     * After a read error, one empty Preferences is emitted, so themeModeFlow sees a missing key,
     * and then the flow completes.
     */
    private val data: Flow<Preferences> = dataStore
        .data
        .catch { exception ->
            if (exception is CancellationException) throw exception
            crashReporter.recordException(exception)
            emit(emptyPreferences())
        }

    val themeModeFlow: Flow<ThemeMode> = data
        .map { preferences ->
            val themeValue = preferences[ThemeKey]
            // An absent key gives null, which ThemeMode.Saver resolves to a mode.
            ThemeMode.Saver.toOrDefault(themeValue, crashReporter::recordException)
        }

    suspend fun updateTheme(themeMode: ThemeMode) {
        runCatching {
            dataStore.edit {
                it[ThemeKey] = ThemeMode.Saver.from(themeMode)
            }
        }.onFailure { if (it is CancellationException) throw it else crashReporter.recordException(it) }
    }

    private companion object {
        /**
         * This name is the on-disk key, so renaming it would make saved values unreadable.
         */
        private val ThemeKey = intPreferencesKey("ThemeMode")
    }
}
