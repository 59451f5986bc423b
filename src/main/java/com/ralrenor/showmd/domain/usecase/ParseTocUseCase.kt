/*
 * Builds a table of contents from Markdown text by finding ATX headings and recording each one's
 * level, cleaned title and character offset.
 */
package com.ralrenor.showmd.domain.usecase

import com.ralrenor.showmd.domain.model.TocEntry
import javax.inject.Inject

/**
 * 解析目录用例
 */
class ParseTocUseCase @Inject constructor() {

    /**
     * MULTILINE makes ^ and $ match at each line; seven hashes never match because whitespace must
     * follow the hashes.
     */
    private val headingRegex = Regex("""^(#{1,6})\s+(.+)$""", RegexOption.MULTILINE)

    operator fun invoke(markdownContent: String): List<TocEntry> {
        val entries = mutableListOf<TocEntry>()
        for (match in headingRegex.findAll(markdownContent)) {
            val hashes = match.groupValues[1]
            val title = match.groupValues[2].trim()
            // 去除行首与行尾多余的 #
            val cleanTitle = title.replace(Regex("""^#+\s*"""), "").replace(Regex("""\s+#+\s*$"""), "").trim()
            entries.add(
                TocEntry(
                    level = hashes.length,
                    title = cleanTitle,
                    index = match.range.first
                )
            )
        }
        return entries
    }
}
