/*
 * Shows a short confirmation snackbar after a code block is copied, and suspends until it is
 * dismissed.
 */
package com.ralrenor.showmd.ui.reader

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/** 显示代码复制成功 Snackbar */
internal suspend fun showCodeCopiedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "代码已复制",
        duration = SnackbarDuration.Short
    )
}
