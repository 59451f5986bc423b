/*
 * Exposes the view model's goToNextSearchMatch as a plain callback for UI wiring.
 */
package com.ralrenor.showmd.ui.reader

/**
 * 下一处匹配回调
 */
internal fun nextSearchMatchAction(viewModel: ReaderViewModel): () -> Unit {
    return viewModel::goToNextSearchMatch
}
