/*
 * Persists display settings and the set of chosen root folder URIs in one Preferences DataStore.
 * Each Flow maps the same data stream, so it re-emits whenever any key changes, and the setters
 * write atomically through edit.
 */
package com.ralrenor.showmd.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore per process for the settings file, which every property and
 * setter here shares.
 */
private val Context.preferencesDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

@Singleton
class PreferencesRepository @Inject constructor(
    private val context: Context
) {
    companion object {
        val KEY_DARK_THEME = booleanPreferencesKey("dark_theme")
        val KEY_DYNAMIC_COLOR = booleanPreferencesKey("dynamic_color")
        val KEY_SHOW_HIDDEN_FILES = booleanPreferencesKey("show_hidden_files")
        val KEY_ROOT_DIRS = stringSetPreferencesKey("root_dirs")
    }

    // This yields null while no choice is stored, which is separate from an explicit true or
    // false.
    val isDarkTheme: Flow<Boolean?> = context.preferencesDataStore.data.map { it[KEY_DARK_THEME] }
    val isDynamicColor: Flow<Boolean> = context.preferencesDataStore.data.map { it[KEY_DYNAMIC_COLOR] ?: true }
    val showHiddenFiles: Flow<Boolean> = context.preferencesDataStore.data.map { it[KEY_SHOW_HIDDEN_FILES] ?: false }
    val rootDirs: Flow<Set<String>> = context.preferencesDataStore.data.map { it[KEY_ROOT_DIRS] ?: emptySet() }

    suspend fun setDarkTheme(enabled: Boolean?) {
        // Passing null removes the key, so isDarkTheme goes back to emitting null.
        context.preferencesDataStore.edit { if (enabled == null) it.remove(KEY_DARK_THEME) else it[KEY_DARK_THEME] = enabled }
    }

    suspend fun setDynamicColor(enabled: Boolean) {
        context.preferencesDataStore.edit { it[KEY_DYNAMIC_COLOR] = enabled }
    }

    suspend fun setShowHiddenFiles(enabled: Boolean) {
        context.preferencesDataStore.edit { it[KEY_SHOW_HIDDEN_FILES] = enabled }
    }

    suspend fun addRootDir(uri: String) {
        context.preferencesDataStore.edit {
            val current = it[KEY_ROOT_DIRS] ?: emptySet()
            // Adding a URI that is already in the set leaves it unchanged.
            it[KEY_ROOT_DIRS] = current + uri
        }
    }

    suspend fun removeRootDir(uri: String) {
        context.preferencesDataStore.edit {
            val current = it[KEY_ROOT_DIRS] ?: emptySet()
            // Removing a URI that is not in the set still writes the same set back.
            it[KEY_ROOT_DIRS] = current - uri
        }
    }
}
