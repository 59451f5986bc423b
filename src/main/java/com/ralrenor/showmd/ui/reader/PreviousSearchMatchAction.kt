/*
 * Exposes the view model's goToPreviousSearchMatch as a plain callback for UI wiring.
 */
package com.ralrenor.showmd.ui.reader

/**
 * 上一处匹配回调
 */
internal fun previousSearchMatchAction(viewModel: ReaderViewModel): () -> Unit {
    return viewModel::goToPreviousSearchMatch
}
