package com.ralrenor.showmd.domain.model

/**
 * 目录条目模型
 */
data class TocEntry(
    val level: Int,
    val title: String,
    val index: Int
)
