/*
 * Drives the file browser: a blank location shows the saved root folders as bookmarks, and any
 * other location lists that folder through the use case. Each load first marks the state as
 * loading, cancels the listing held in loadJob and starts a new coroutine, so a newer request
 * always owns _uiState. navigateUp asks the provider for the current folder's path and falls back
 * to the bookmarks when no readable parent is found. addBookmark persists the folder permission,
 * saves the uri and then reloads the bookmarks.
 */
package com.ralrenor.showmd.ui.browser

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrenor.showmd.data.repository.PreferencesRepository
import com.ralrenor.showmd.domain.model.FileNode
import com.ralrenor.showmd.domain.usecase.ListDirectoryUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class FileBrowserViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle,
    private val listDirectoryUseCase: ListDirectoryUseCase,
    private val preferencesRepository: PreferencesRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(FileBrowserUiState())
    val uiState: StateFlow<FileBrowserUiState> = _uiState.asStateFlow()

    // The listing in progress. A new one cancels it, so a slower earlier listing never replaces
    // the current one.
    private var loadJob: Job? = null

    init {
        // This is the nav argument from the Browser route; a missing value and a blank one both
        // open the bookmarks.
        val path = savedStateHandle.get<String>("path")
        navigateTo(path ?: "")
    }

    fun navigateTo(uriString: String) {
        if (uriString.isBlank()) {
            loadBookmarks()
        } else {
            loadDirectory(uriString)
        }
    }

    private fun loadBookmarks() {
        // Clearing currentUri marks the bookmark view as the top level, where navigateUp returns
        // at once.
        _uiState.update { it.copy(currentUri = "", isLoading = true, error = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val rootDirs = preferencesRepository.rootDirs.first()
            // A saved uri that gives no DocumentFile, no longer exists or throws is dropped from
            // the list without an error.
            val bookmarks = rootDirs.mapNotNull { uri ->
                try {
                    val documentFile = DocumentFile.fromTreeUri(
                        context,
                        Uri.parse(uri),
                    )
                    if (documentFile != null && documentFile.exists()) {
                        FileNode(
                            name = documentFile.name ?: "Unknown Folder",
                            path = "Bookmark",
                            uriString = uri,
                            isDirectory = true,
                        )
                    } else null
                } catch (_: Exception) {
                    null
                }
            }
            _uiState.update { it.copy(bookmarks = bookmarks, isLoading = false) }
        }
    }

    private fun loadDirectory(uriString: String) {
        // Only error is reset, so the previous folder's files stay in state until the new listing
        // succeeds.
        _uiState.update { it.copy(currentUri = uriString, isLoading = true, error = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            listDirectoryUseCase(uriString)
                .onSuccess { files ->
                    _uiState.update { it.copy(files = files, isLoading = false) }
                }
                .onFailure { err ->
                    // The use case returns a cancellation as a failure. A cancelled listing
                    // shows nothing.
                    ensureActive()
                    _uiState.update {
                        // A failure with no message falls back to a fixed text.
                        it.copy(isLoading = false, error = err.message ?: "无法加载目录")
                    }
                }
        }
    }

    fun navigateUp() {
        val currentUri = _uiState.value.currentUri
        if (currentUri.isBlank()) return

        try {
            // A DocumentFile made from a uri has no parent, so the provider names the folders from
            // the tree root down to this one, and the one before the last is the parent.
            val uri = Uri.parse(currentUri)
            val ids = DocumentsContract.findDocumentPath(context.contentResolver, uri)?.path.orEmpty()
            // For ids [root, docs, notes] the parent id is docs; with one id or none, getOrNull
            // gets a negative index and returns null, which leads to the bookmarks.
            val parentFile = ids.getOrNull(ids.size - 2)?.let {
                // The parent id is turned into a document uri under the same tree uri as the
                // current folder.
                DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(uri, it))
            }
            // An unresolved or unreadable parent, like any exception below, sends the user to the
            // bookmarks.
            if (parentFile != null && parentFile.canRead()) {
                navigateTo(parentFile.uri.toString())
            } else {
                navigateTo("")
            }
        } catch (_: Exception) {
            navigateTo("")
        }
    }

    fun addBookmark(uri: Uri) {
        viewModelScope.launch {
            try {
                // takePersistableUriPermission throws if the picker's grant lacks these flags, and
                // that ends in the catch below with nothing saved.
                val takeFlags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                context.contentResolver.takePersistableUriPermission(uri, takeFlags)
                // The permission is taken first, so a uri is stored only after its access has been
                // persisted.
                preferencesRepository.addRootDir(uri.toString())
                // Refresh the bookmarks list
                loadBookmarks()
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isLoading = false, error = "无法保存目录权限: ${e.message}")
                }
            }
        }
    }
}
