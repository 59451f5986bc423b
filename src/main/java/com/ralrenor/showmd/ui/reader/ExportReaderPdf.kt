/*
 * Exports the current Markdown to PDF and reports the result in a snackbar. The dialog closes only
 * on success, while the exporting flag is cleared either way.
 */
package com.ralrenor.showmd.ui.reader

import android.content.Context

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ralrenor.showmd.utils.PdfExportUtils

/**
 * 导出当前文档为 PDF 并提供保存入口。
 *
 * @param context Android 上下文。
 * @param uiState 当前阅读页状态。
 * @param snackbarHostState 用于反馈结果的 Snackbar 宿主。
 * @param showPdfExportDialog 导出说明弹窗可见性状态。
 * @param isExportingPdf 导出过程中的加载状态。
 */
internal suspend fun exportReaderPdf(
    context: Context,
    uiState: State<ReaderUiState>,
    snackbarHostState: SnackbarHostState,
    showPdfExportDialog: MutableState<Boolean>,
    isExportingPdf: MutableState<Boolean>
) {
    // Exceptions are captured here rather than thrown. The title drops only the last extension, so
    // notes.md becomes notes plus the fixed suffix.
    val exportResult = runCatching {
        PdfExportUtils.exportToPdf(
            context,
            uiState.value.markdownContent,
            "${uiState.value.fileName.substringBeforeLast(".")} - Markdown阅读器"
        )
    }

    exportResult.onSuccess {
        showPdfExportDialog.value = false
        snackbarHostState.showSnackbar(
            message = "已打开系统保存 PDF 界面",
            duration = SnackbarDuration.Short
        )
    }
    exportResult.exceptionOrNull()?.let { error ->
        snackbarHostState.showSnackbar(
            message = error.message ?: "导出 PDF 失败",
            duration = SnackbarDuration.Long
        )
    }

    // Runs only after any snackbar has been dismissed, because showSnackbar suspends until then.
    isExportingPdf.value = false
}
