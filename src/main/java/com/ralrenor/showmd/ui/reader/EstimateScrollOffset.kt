/*
 * Turns a character index into a scroll offset for the reader.
 */
package com.ralrenor.showmd.ui.reader

/**
 * 按字符位置估算滚动偏移
 *
 * The offset is the same share of maxScroll as charIndex is of contentLength.
 */
internal fun estimateScrollOffset(charIndex: Int, contentLength: Int, maxScroll: Int): Int {
    if (contentLength <= 0 || maxScroll <= 0) return 0
    // Long math avoids overflow: index 500 of 2000 with maxScroll 8000 gives 2000.
    return (charIndex.toLong() * maxScroll / contentLength).toInt().coerceIn(0, maxScroll)
}
