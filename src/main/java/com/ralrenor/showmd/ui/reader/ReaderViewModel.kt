/*
 * Holds the state of a reader screen for one markdown document and exposes it as a read-only
 * StateFlow. On creation it takes a source from the saved navigation arguments and loads it in a
 * coroutine. The load records the source as recent, reads its saved scroll position, loads the
 * text, parses a table of contents and computes matches for any current search query. The public
 * methods toggle the TOC and search panels, step through match offsets cyclically, and save or
 * drop the reading position and the recent entry. Retry, save and remove all use the uriString
 * held in state and return early while it is blank.
 */
package com.ralrenor.showmd.ui.reader

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrenor.showmd.data.local.RecentFilesDataStore
import com.ralrenor.showmd.data.repository.FileRepository
import com.ralrenor.showmd.domain.usecase.LoadFileContentUseCase
import com.ralrenor.showmd.domain.usecase.ParseTocUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class ReaderViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val loadFileContentUseCase: LoadFileContentUseCase,
    private val parseTocUseCase: ParseTocUseCase,
    private val recentFilesDataStore: RecentFilesDataStore,
    private val fileRepository: FileRepository,
    private val application: Application
) : ViewModel() {
    private val _uiState = MutableStateFlow(ReaderUiState())
    val uiState: StateFlow<ReaderUiState> = _uiState.asStateFlow()

    init {
        val filePath = savedStateHandle.get<String>("filePath").orEmpty()
        val contentUri = savedStateHandle.get<String>("contentUri").orEmpty()
        // filePath wins when both arguments are set, so filePath "a.md" with a non-blank
        // contentUri loads "a.md".
        val uri = when {
            filePath.isNotBlank() -> filePath
            contentUri.isNotBlank() -> contentUri
            else -> ""
        }
        if (uri.isNotBlank()) {
            loadFromUriString(uri)
        } else {
            // No load is launched on this path, so isLoading is cleared here directly and only the
            // error is shown.
            _uiState.update {
                it.copy(isLoading = false, error = "没有指定文件")
            }
        }
    }

    private fun loadFromUriString(uriString: String) {
        val fileName = fileRepository.getFileName(application, uriString)
        // This runs synchronously before the coroutine starts, so uriString is readable at once by
        // retryLoad and the save methods, and a previous error disappears as soon as a retry
        // begins.
        _uiState.update { it.copy(isLoading = true, error = null, uriString = uriString, fileName = fileName) }

        viewModelScope.launch {
            recentFilesDataStore.addRecentFile(uriString)
            // The position is read before the content loads but is only applied as
            // initialScrollPosition on success.
            val savedPosition = recentFilesDataStore.getReadingPosition(uriString)
            val result = loadFileContentUseCase(uriString)
            result.fold(
                onSuccess = { markdown ->
                    val tocEntries = parseTocUseCase(markdown)
                    _uiState.update {
                        // Matches are recomputed against the query already in state, so an active
                        // search survives a retry, and the cursor restarts at the first match.
                        it.copy(
                            isLoading = false,
                            markdownContent = markdown,
                            tocEntries = tocEntries,
                            error = null,
                            initialScrollPosition = savedPosition,
                            searchMatchPositions = findSearchMatches(markdown, it.searchQuery),
                            currentSearchMatchIndex = 0
                        )
                    }
                },
                onFailure = { e ->
                    _uiState.update {
                        // On failure markdownContent is left as it was; only the loading flag and
                        // the error change.
                        it.copy(
                            isLoading = false,
                            error = e.message ?: "无法加载文件"
                        )
                    }
                }
            )
        }
    }

    fun toggleToc() {
        _uiState.update { it.copy(showToc = !it.showToc) }
    }

    fun closeToc() {
        _uiState.update { it.copy(showToc = false) }
    }

    fun toggleSearch() {
        _uiState.update {
            if (it.isSearchActive) {
                // Closing clears the query and matches as well, so reopening search starts empty.
                it.copy(isSearchActive = false, searchQuery = "", searchMatchPositions = emptyList(), currentSearchMatchIndex = 0)
            } else {
                it.copy(isSearchActive = true)
            }
        }
    }

    fun closeSearch() {
        _uiState.update {
            it.copy(isSearchActive = false, searchQuery = "", searchMatchPositions = emptyList(), currentSearchMatchIndex = 0)
        }
    }

    fun updateSearchQuery(query: String) {
        _uiState.update {
            // Each query change rescans the whole content and moves the cursor back to the first
            // match.
            it.copy(
                searchQuery = query,
                searchMatchPositions = findSearchMatches(it.markdownContent, query),
                currentSearchMatchIndex = 0
            )
        }
    }

    fun goToNextSearchMatch() {
        _uiState.update {
            if (it.searchMatchPositions.isEmpty()) return@update it
            // Wraps forward: with 3 matches, index 2 becomes (2 + 1) % 3 = 0.
            it.copy(currentSearchMatchIndex = (it.currentSearchMatchIndex + 1) % it.searchMatchPositions.size)
        }
    }

    fun goToPreviousSearchMatch() {
        _uiState.update {
            if (it.searchMatchPositions.isEmpty()) return@update it
            val lastIndex = it.searchMatchPositions.lastIndex
            // Wraps backward: with 3 matches, index 0 becomes lastIndex 2.
            val nextIndex = if (it.currentSearchMatchIndex == 0) lastIndex else it.currentSearchMatchIndex - 1
            it.copy(currentSearchMatchIndex = nextIndex)
        }
    }

    fun saveReadingPosition(scrollPosition: Int) {
        val uriString = _uiState.value.uriString
        // The write is skipped when no source has been set.
        if (uriString.isBlank()) return
        viewModelScope.launch {
            recentFilesDataStore.saveReadingPosition(uriString, scrollPosition)
        }
    }

    fun retryLoad() {
        val uriString = _uiState.value.uriString
        if (uriString.isBlank()) return
        loadFromUriString(uriString)
    }

    fun removeCurrentFromRecent() {
        val uriString = _uiState.value.uriString
        if (uriString.isBlank()) return
        viewModelScope.launch {
            // Both the entry and its saved position are removed, one after the other in the same
            // coroutine.
            recentFilesDataStore.removeRecentFile(uriString)
            recentFilesDataStore.removeReadingPosition(uriString)
        }
    }

    // Case-insensitive, non-overlapping start offsets of the trimmed query in the content.
    private fun findSearchMatches(markdown: String, query: String): List<Int> {
        val normalizedQuery = query.trim()
        // A query of only whitespace yields no matches, and "  md " is searched as "md".
        if (markdown.isBlank() || normalizedQuery.isBlank()) return emptyList()
        val positions = mutableListOf<Int>()
        var startIndex = 0
        while (startIndex < markdown.length) {
            val matchIndex = markdown.indexOf(normalizedQuery, startIndex, ignoreCase = true)
            if (matchIndex < 0) break
            positions.add(matchIndex)
            // Scanning resumes after the whole match, so in "aaaa" the query "aa" matches at 0 and
            // 2 but not at 1.
            startIndex = matchIndex + normalizedQuery.length.coerceAtLeast(1)
        }
        return positions
    }
}
