/*
 * Immutable state for the reader screen: the document text and its table of contents, loading and
 * error status, search state, and the scroll offset to restore.
 */
package com.ralrenor.showmd.ui.reader

import com.ralrenor.showmd.domain.model.TocEntry

/**
 * Defaults describe the first frame, which is still loading and has no content yet.
 */
data class ReaderUiState(
    val fileName: String = "",
    val uriString: String = "", // 文件URI
    val markdownContent: String = "",
    val tocEntries: List<TocEntry> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val showToc: Boolean = false,
    val searchQuery: String = "",
    val isSearchActive: Boolean = false,
    val searchMatchPositions: List<Int> = emptyList(),
    val currentSearchMatchIndex: Int = 0,
    val initialScrollPosition: Int = 0 // 上次阅读位置（像素）
)
