/*
 * Tests the theme setting end to end. SettingsViewModel writes through the graph's settings
 * preferences, and themeModeFlow reads the stored Int back. When nothing is stored, or the number
 * names no mode, the flow gives System.
 */
package dev.cyrevio.block_breaker

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import dev.cyrevio.block_breaker.ui.settings.SettingsViewModel
import dev.cyrevio.block_breaker.ui.settings.ThemeMode
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class SettingsTest {
    private val graph = TestGraph()
    private val themeModeFlow = graph.component.settingsPreferences.themeModeFlow

    @Test
    fun `a chosen mode is saved and read back`() {
        graph.viewModel<SettingsViewModel>().updateMode(ThemeMode.Dark)
        // await waits up to 10 seconds for the flow to emit the expected mode, so the test doesn't
        // depend on when the write lands.
        assertEquals(ThemeMode.Dark, themeModeFlow.await { it == ThemeMode.Dark })
        graph.viewModel<SettingsViewModel>().updateMode(ThemeMode.Light)
        assertEquals(ThemeMode.Light, themeModeFlow.await { it == ThemeMode.Light })
    }

    @Test
    fun `no saved mode or one that names no mode gives System`() = runBlocking {
        assertEquals(ThemeMode.System, themeModeFlow.first())
        assertEquals(emptyList(), graph.reporter.exceptions)

        // Writes straight under the key named "ThemeMode". The value 7 is past the last ordinal,
        // which is 2.
        graph.dataStore.edit { it[intPreferencesKey("ThemeMode")] = 7 }
        assertEquals(ThemeMode.System, themeModeFlow.first())
        // The failed restore is reported once to the recording reporter.
        assertEquals(1, graph.reporter.exceptions.size)
    }
}
