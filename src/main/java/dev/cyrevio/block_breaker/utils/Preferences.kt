/*
 * Builds a preferences DataStore whose file path comes from a caller-supplied function, turned
 * into an okio Path.
 */
package dev.cyrevio.block_breaker.utils

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import okio.Path.Companion.toPath

fun createDataStore(
    producePath: () -> String,
): DataStore<Preferences> = PreferenceDataStoreFactory.createWithPath(
    produceFile = { producePath().toPath() },
)
