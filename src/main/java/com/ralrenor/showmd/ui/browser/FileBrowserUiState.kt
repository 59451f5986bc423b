/*
 * One snapshot of the browser screen; isLoading starts true so the first frame shows progress.
 */
package com.ralrenor.showmd.ui.browser

import com.ralrenor.showmd.domain.model.FileNode

data class FileBrowserUiState(
    val currentUri: String = "",
    val files: List<FileNode> = emptyList(),
    val bookmarks: List<FileNode> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
