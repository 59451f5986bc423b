/*
 * Shows a long snackbar when sharing fails, preferring the error's own message over the fixed
 * fallback text.
 */
package com.ralrenor.showmd.ui.reader

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/** 显示分享降级提示 Snackbar */
internal suspend fun showShareFallbackSnackbar(
    snackbarHostState: SnackbarHostState,
    error: Throwable
) {
    snackbarHostState.showSnackbar(
        message = error.message ?: "无法分享文件，已改为分享文本",
        duration = SnackbarDuration.Long
    )
}
