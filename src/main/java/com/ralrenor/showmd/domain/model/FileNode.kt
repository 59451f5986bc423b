/*
 * Describes one file or folder in a directory listing, detecting Markdown by case-insensitive
 * extension and formatting its size for display.
 */
package com.ralrenor.showmd.domain.model

/**
 * 文件节点模型
 * 表示目录树中的文件或文件夹
 */
data class FileNode(
    val name: String,
    val path: String,
    val uriString: String,
    val isDirectory: Boolean,
    val size: Long = 0L,
    val lastModified: Long = 0L,
    val extension: String = ""
) {
    /**
     * 是否为 Markdown 文件
     */
    val isMarkdownFile: Boolean
        get() = !isDirectory && extension.lowercase() in listOf("md", "markdown", "mdown", "mkd", "mkdn")

    /**
     * 获取文件大小显示字符串
     */
    fun getDisplaySize(): String {
        return when {
            size < 1024 -> "$size B"
            // Integer division truncates, so 1536 bytes shows as "1 KB", while megabytes keep one
            // decimal.
            size < 1024 * 1024 -> "${size / 1024} KB"
            else -> "${"%.1f".format(size / (1024.0 * 1024.0))} MB"
        }
    }
}
