/*
 * Jumps to a table-of-contents entry. The drawer closes first, then the view animates to an offset
 * estimated from the entry index, the content length and the maximum scroll value.
 */
package com.ralrenor.showmd.ui.reader

import androidx.compose.foundation.ScrollState
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.State

import com.ralrenor.showmd.domain.model.TocEntry

/**
 * 目录条目跳转
 *
 * 关闭抽屉后，滚动到按条目位置估算出的偏移。
 */
internal suspend fun scrollToTocEntry(
    drawerState: DrawerState,
    scrollState: ScrollState,
    entry: TocEntry,
    uiState: State<ReaderUiState>
) {
    drawerState.close()
    val offset = estimateScrollOffset(
        entry.index,
        uiState.value.markdownContent.length,
        scrollState.maxValue
    )
    scrollState.animateScrollTo(offset)
}
