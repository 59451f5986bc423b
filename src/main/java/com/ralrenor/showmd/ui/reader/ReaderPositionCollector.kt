/*
 * A flow collector that passes every emitted reading position to saveReadingPosition on the view
 * model.
 */
package com.ralrenor.showmd.ui.reader

import kotlinx.coroutines.flow.FlowCollector

/**
 * 阅读位置收集器
 */
internal class ReaderPositionCollector(
    private val viewModel: ReaderViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.saveReadingPosition(value)
    }
}
