/*
 * Persists a most-recent-first list of opened file paths and a per-file reading position in one
 * Preferences DataStore, each stored as a single string. The list is newline-joined paths capped
 * at 20, and positions are newline-joined "path<tab>position" lines decoded by
 * parseReadingPositions. Each write runs inside DataStore edit, which reads and rewrites the whole
 * string in one transaction. recentFiles emits the list as a Flow, while getReadingPosition reads
 * a single snapshot.
 */
package com.ralrenor.showmd.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate yields one DataStore for the "recent_files" file; both keys live in it.
 */
val Context.recentFilesDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "recent_files",
)

@Singleton
class RecentFilesDataStore @Inject constructor(
    private val context: Context,
) {
    companion object {
        private val KEY_RECENT_FILES = stringPreferencesKey("recent_files_list")
        private val KEY_READING_POSITIONS = stringPreferencesKey("reading_positions")
        private const val SEPARATOR = "\n"
        private const val POSITION_SEPARATOR = "\t"
        private const val MAX_RECENT_FILES = 20
    }

    val recentFiles: Flow<List<String>> = context.recentFilesDataStore.data.map { prefs ->
        val raw = prefs[KEY_RECENT_FILES].orEmpty()
        // Blank entries are dropped, so an empty or absent value gives an empty list.
        if (raw.isBlank()) emptyList() else raw.split(SEPARATOR).filter { it.isNotBlank() }
    }

    suspend fun addRecentFile(filePath: String) {
        context.recentFilesDataStore.edit { prefs ->
            val current = (prefs[KEY_RECENT_FILES].orEmpty()).split(SEPARATOR)
                .filter { it.isNotBlank() && it != filePath }
                .toMutableList()
            // Example: with "b\na" stored, adding "a" filters the list to [b] and then inserts at
            // the front, giving "a\nb". A duplicate moves to the front instead of appearing twice.
            current.add(0, filePath)
            if (current.size > MAX_RECENT_FILES) {
                // Keeps only the 20 newest entries.
                current.subList(MAX_RECENT_FILES, current.size).clear()
            }
            prefs[KEY_RECENT_FILES] = current.joinToString(SEPARATOR)
        }
    }

    suspend fun removeRecentFile(filePath: String) {
        context.recentFilesDataStore.edit { prefs ->
            val current = (prefs[KEY_RECENT_FILES].orEmpty()).split(SEPARATOR)
                .filter { it.isNotBlank() && it != filePath }
            prefs[KEY_RECENT_FILES] = current.joinToString(SEPARATOR)
        }
    }

    suspend fun restoreRecentFile(filePath: String) {
        // The path goes back to the front of the list, not to its former place.
        addRecentFile(filePath)
    }

    suspend fun getReadingPosition(filePath: String): Int {
        val prefs = context.recentFilesDataStore.data.first()
        val map = parseReadingPositions(prefs[KEY_READING_POSITIONS].orEmpty())
        // An absent path reads as 0.
        return map[filePath] ?: 0
    }

    suspend fun saveReadingPosition(filePath: String, position: Int) {
        if (filePath.isBlank()) return
        context.recentFilesDataStore.edit { prefs ->
            val positions = parseReadingPositions(prefs[KEY_READING_POSITIONS].orEmpty()).toMutableMap()
            // Zero or negative positions delete the entry, which getReadingPosition also reports
            // as 0.
            if (position > 0) {
                positions[filePath] = position
            } else {
                positions.remove(filePath)
            }
            prefs[KEY_READING_POSITIONS] = positions.entries.joinToString(SEPARATOR) { (k, v) ->
                "$k$POSITION_SEPARATOR$v"
            }
        }
    }

    suspend fun removeReadingPosition(filePath: String) {
        context.recentFilesDataStore.edit { prefs ->
            val positions = parseReadingPositions(prefs[KEY_READING_POSITIONS].orEmpty()).toMutableMap()
            positions.remove(filePath)
            prefs[KEY_READING_POSITIONS] = positions.entries.joinToString(SEPARATOR) { (k, v) ->
                "$k$POSITION_SEPARATOR$v"
            }
        }
    }

    suspend fun clearAll() {
        context.recentFilesDataStore.edit { prefs ->
            prefs.remove(KEY_RECENT_FILES)
            // Both keys are removed in the same transaction.
            prefs.remove(KEY_READING_POSITIONS)
        }
    }

    // Each line is "<path>\t<position>"; malformed lines are skipped.
    private fun parseReadingPositions(raw: String): Map<String, Int> {
        if (raw.isBlank()) return emptyMap()
        return raw.split(SEPARATOR).mapNotNull { line ->
            val idx = line.lastIndexOf(POSITION_SEPARATOR)
            // lastIndexOf keeps any earlier tabs inside the key. idx <= 0 rejects a line with no
            // tab or an empty path, and idx == lastIndex rejects an empty position. For example,
            // "/a/b.md\t42" gives "/a/b.md" to 42.
            if (idx <= 0 || idx == line.lastIndex) return@mapNotNull null
            val key = line.substring(0, idx)
            val pos = line.substring(idx + 1).toIntOrNull() ?: return@mapNotNull null
            // If a path appears more than once, toMap keeps the last value.
            key to pos
        }.toMap()
    }
}
