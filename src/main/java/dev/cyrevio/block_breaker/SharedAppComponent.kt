/*
 * Declares the app-scoped dependency graph. Callers create it through Factory, supplying the
 * preferences DataStore and a crash reporter, which then become injectable bindings. The graph
 * exposes settingsPreferences and, as a ViewModelGraph, a view-model factory built from the map of
 * view-model providers.
 */
package dev.cyrevio.block_breaker

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel

import dev.cyrevio.block_breaker.ui.settings.SettingsPreferences
import dev.zacsweers.metro.AppScope
import dev.zacsweers.metro.DependencyGraph
import dev.zacsweers.metro.Provides
import dev.zacsweers.metrox.viewmodel.MetroViewModelFactory
import dev.zacsweers.metrox.viewmodel.ViewModelGraph

import kotlin.reflect.KClass

@DependencyGraph(AppScope::class)
interface SharedAppComponent : ViewModelGraph {

    val settingsPreferences: SettingsPreferences

    @DependencyGraph.Factory
    interface Factory {
        fun create(
            @Provides dataStore: DataStore<Preferences>,
            @Provides crashReporter: CrashReporter,
        ): SharedAppComponent
    }

    /**
     * Places the injected map, keyed by view-model class, into an anonymous MetroViewModelFactory
     * as its viewModelProviders.
     */
    @Provides
    fun provideMetroViewModelFactory(
        viewModelProviders: Map<KClass<out ViewModel>, () -> ViewModel>,
    ): MetroViewModelFactory = object : MetroViewModelFactory() {
        override val viewModelProviders: Map<KClass<out ViewModel>, () -> ViewModel> = viewModelProviders
    }
}
