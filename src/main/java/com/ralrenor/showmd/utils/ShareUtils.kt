/*
 * Shares Markdown through the Android send chooser, either as an attached file stream or as plain
 * text. shareMarkdownFile uses resolveShareUri to turn a stored URI string into a shareable
 * content URI. Existing content URIs pass through and existing local files are exposed through
 * FileProvider. Every other case writes the fallback text to a cache file and shares that instead.
 */
package com.ralrenor.showmd.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object ShareUtils {
    fun shareMarkdownFile(
        context: Context,
        uriString: String,
        fileName: String,
        fallbackContent: String
    ): Result<Unit> = runCatching {
        val uri = resolveShareUri(context, uriString, fileName, fallbackContent)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = markdownMimeType(fileName)
            putExtra(Intent.EXTRA_SUBJECT, fileName)
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the app the user picks read the content URI, which it could not otherwise open.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, "分享 Markdown 文件"))
    }

    /**
     * Unlike shareMarkdownFile, this function is not wrapped in runCatching, so an exception from
     * startActivity reaches the caller.
     */
    fun shareMarkdownText(context: Context, fileName: String, content: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, fileName)
            putExtra(Intent.EXTRA_TEXT, content)
        }
        context.startActivity(Intent.createChooser(shareIntent, "分享 Markdown 文本"))
    }

    private fun resolveShareUri(
        context: Context,
        uriString: String,
        fileName: String,
        fallbackContent: String
    ): Uri {
        val uri = Uri.parse(uriString)
        // Other schemes, such as http, fall through to the cached copy below.
        when (uri.scheme) {
            "content" -> return uri
            // A missing scheme is treated as a plain file path
            "file", "", null -> {
                val file = File(uri.path ?: uriString)
                // A missing path or a directory skips FileProvider and goes straight to the cached
                // copy.
                if (file.exists() && file.isFile) {
                    return runCatching {
                        // FileProvider throws when the file lies outside the paths configured for
                        // that authority; that failure is turned into a cached copy rather than an
                        // error.
                        FileProvider.getUriForFile(
                            context,
                            "${context.packageName}.fileprovider",
                            file
                        )
                    }.getOrElse {
                        createCachedMarkdownFile(context, fileName, fallbackContent)
                    }
                }
            }
        }
        return createCachedMarkdownFile(context, fileName, fallbackContent)
    }

    private fun createCachedMarkdownFile(
        context: Context,
        fileName: String,
        content: String
    ): Uri {
        // Characters not allowed in file names become underscores, and ".md" is added if missing.
        // For example, "a/b:c" becomes "a_b_c.md", a blank name becomes "document.md", and
        // "Notes.MD" is kept as it is.
        val safeName = fileName.ifBlank { "document.md" }
            .replace(Regex("""[\\/:*?"<>|]"""), "_")
            .let { name -> if (name.endsWith(".md", true)) name else "$name.md" }
        val dir = File(context.cacheDir, "shared_markdown")
        dir.mkdirs()
        val file = File(dir, safeName)
        // A file of the same name left by an earlier share is overwritten.
        file.writeText(content, Charsets.UTF_8)
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
    }

    /**
     * The suffix check ignores case, so "x.MARKDOWN" gets "text/markdown" while "x.txt" gets
     * "text/plain".
     */
    private fun markdownMimeType(fileName: String): String =
        if (fileName.endsWith(".md", true) || fileName.endsWith(".markdown", true)) {
            "text/markdown"
        } else {
            "text/plain"
        }
}
