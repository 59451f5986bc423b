/*
 * Exposes the view model's retryLoad as a plain callback for UI wiring.
 */
package com.ralrenor.showmd.ui.reader

/**
 * 重试加载回调
 */
internal fun retryLoadAction(viewModel: ReaderViewModel): () -> Unit {
    return viewModel::retryLoad
}
