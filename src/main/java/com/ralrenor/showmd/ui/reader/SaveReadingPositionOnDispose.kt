/*
 * Lets a disposable effect save the reader's scroll position when it leaves composition.
 */
package com.ralrenor.showmd.ui.reader

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.DisposableEffectResult

class SaveReadingPositionOnDispose(
    private val viewModel: ReaderViewModel,
    private val scrollState: ScrollState
) : DisposableEffectResult {
    override fun dispose() {
        // The offset is read when the effect is disposed, not when this object is created.
        viewModel.saveReadingPosition(scrollState.value)
    }
}
