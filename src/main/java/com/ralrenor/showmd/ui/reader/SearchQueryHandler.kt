/*
 * Exposes updateSearchQuery as a callback that receives each new query string.
 */
package com.ralrenor.showmd.ui.reader

/**
 * 搜索词变化回调
 */
internal fun searchQueryHandler(viewModel: ReaderViewModel): (String) -> Unit {
    return viewModel::updateSearchQuery
}
