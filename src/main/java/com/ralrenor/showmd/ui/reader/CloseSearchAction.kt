/*
 * Exposes the view model's closeSearch as a plain callback for UI wiring.
 */
package com.ralrenor.showmd.ui.reader

/**
 * 关闭搜索回调
 */
internal fun closeSearchAction(viewModel: ReaderViewModel): () -> Unit {
    return viewModel::closeSearch
}
