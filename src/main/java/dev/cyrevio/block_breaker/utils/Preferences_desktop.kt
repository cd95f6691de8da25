/*
 * Provides one desktop preferences store, built on first use in a .block_breaker folder under the
 * user's home directory.
 */
package dev.cyrevio.block_breaker.utils

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import java.io.File

val platformDataStore: DataStore<Preferences> by lazy {
    createDataStore {
        val dir = File(System.getProperty("user.home"), ".block_breaker")
        // Creates the folder so the file can be written there.
        dir.mkdirs()
        File(dir, "Preferences.preferences_pb").absolutePath
    }
}
