/*
 * Holds the home screen's recent-file list and its loading flag.
 */
package com.ralrenor.showmd.ui.home

import com.ralrenor.showmd.domain.model.FileNode

data class HomeUiState(
    val recentFiles: List<FileNode> = emptyList(),
    val isLoading: Boolean = true
)
