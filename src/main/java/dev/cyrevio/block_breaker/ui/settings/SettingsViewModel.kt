/*
 * Lets a settings screen change the theme mode by passing the chosen mode to the injected
 * preferences store.
 */
package dev.cyrevio.block_breaker.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.ContributesIntoMap
import dev.zacsweers.metro.Inject
import dev.zacsweers.metrox.viewmodel.ViewModelKey

import kotlinx.coroutines.launch

@Inject
@ViewModelKey
@ContributesIntoMap(AppScope::class)
class SettingsViewModel(
    internal val preferences: SettingsPreferences,
) : ViewModel() {

    fun updateMode(themeMode: ThemeMode) {
        // The write is launched in viewModelScope, so updateMode returns at once and the job is
        // cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            preferences.updateTheme(themeMode)
        }
    }
}
