/*
 * Root composable that reads the theme mode from settings preferences and turns it into a dark or
 * light flag. It then wraps Content in BlockBreakerTheme and provides the component's view-model
 * factory.
 */
package dev.cyrevio.block_breaker.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.isUiSystemInDarkTheme
import dev.cyrevio.block_breaker.SharedAppComponent
import dev.cyrevio.block_breaker.ui.settings.ThemeMode
import dev.cyrevio.block_breaker.ui.theme.BlockBreakerTheme
import dev.zacsweers.metrox.viewmodel.LocalMetroViewModelFactory

@Composable
fun BlockBreakerApp(
    component: SharedAppComponent,
    onGameLoaded: () -> Unit = {}
) {
    val themeModeFlow = component.settingsPreferences.themeModeFlow
    // System is used until the flow emits its first value.
    val themeMode by themeModeFlow.collectAsState(ThemeMode.System)

    val isDarkTheme = when (themeMode) {
        ThemeMode.Dark -> true
        ThemeMode.Light -> false
        // Defers to the system dark-mode setting.
        ThemeMode.System -> isUiSystemInDarkTheme()
    }

    // View models requested below this point are resolved through the component's factory.
    CompositionLocalProvider(
        LocalMetroViewModelFactory provides component.metroViewModelFactory
    ) {
        BlockBreakerTheme(isDark = isDarkTheme) {
            // onGameLoaded is passed through unchanged, and its default does nothing.
            Content(onGameLoaded = onGameLoaded)
        }
    }
}
