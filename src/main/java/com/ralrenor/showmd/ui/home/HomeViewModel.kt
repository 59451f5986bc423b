/*
 * Turns the stored list of recent-file URI strings into home screen state and passes remove,
 * restore and clear requests on to the data store. Collection starts in init and keeps running in
 * viewModelScope, so each emission from the store rebuilds the whole list and replaces the state.
 * The write methods never change the state directly; their effect shows up through that same
 * collection.
 */
package com.ralrenor.showmd.ui.home

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrenor.showmd.data.local.RecentFilesDataStore
import com.ralrenor.showmd.domain.model.FileNode
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val recentFilesDataStore: RecentFilesDataStore
) : ViewModel() {

    /**
     * isLoading starts true and turns false only once the first emission has been mapped.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        loadRecentFiles()
    }

    private fun loadRecentFiles() {
        viewModelScope.launch {
            // collect does not return while the flow stays active, so this coroutine lasts until
            // the view model is cleared.
            recentFilesDataStore.recentFiles.collect { uriStrings ->
                // Entries that no longer exist or cannot be opened are skipped.
                val nodes = uriStrings.mapNotNull { uriStr ->
                    try {
                        val uri = Uri.parse(uriStr)
                        val docFile = DocumentFile.fromSingleUri(context, uri)
                        if (docFile != null && docFile.exists()) {
                            val name = docFile.name ?: "Unknown"
                            // The extension is the text after the last dot, so "notes.md" gives
                            // "md", and a name with no dot gives no extension.
                            FileNode(
                                name,
                                name,
                                uriStr,
                                false,
                                docFile.length(),
                                docFile.lastModified(),
                                name.substringAfterLast('.', "")
                            )
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        null
                    }
                }
                // The list is replaced wholesale and keeps the store's order.
                _uiState.update { it.copy(recentFiles = nodes, isLoading = false) }
            }
        }
    }

    fun removeRecentFile(uriString: String) {
        viewModelScope.launch {
            recentFilesDataStore.removeRecentFile(uriString)
        }
    }

    /**
     * Like removal, the restored entry appears only after the store emits again.
     */
    fun restoreRecentFile(uriString: String) {
        viewModelScope.launch {
            recentFilesDataStore.restoreRecentFile(uriString)
        }
    }

    fun clearRecentFiles() {
        viewModelScope.launch {
            recentFilesDataStore.clearAll()
        }
    }
}
