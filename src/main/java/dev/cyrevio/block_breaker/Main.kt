/*
 * Launches the desktop app: one window, 450 by 800 dp, hosts BlockBreakerApp and hands it the
 * dependency graph. The graph is built from the platform data store and a crash reporter that
 * discards everything.
 */
package dev.cyrevio.block_breaker

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import dev.cyrevio.block_breaker.ui.BlockBreakerApp
import dev.cyrevio.block_breaker.utils.platformDataStore
import dev.zacsweers.metro.createGraphFactory

/**
 * Lazy, so the graph is created on first access from the window content rather than when the file
 * loads.
 */
private val appComponent by lazy {
    createGraphFactory<SharedAppComponent.Factory>().create(platformDataStore, NoOpCrashReporter)
}

fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        state = rememberWindowState(size = DpSize(450.dp, 800.dp)),
        title = "Block Breaker",
    ) {
        BlockBreakerApp(appComponent)
    }
}
