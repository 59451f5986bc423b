/*
 * Lists and reads documents either through a content provider or as plain file paths, doing the
 * I/O on Dispatchers.IO. listDirectory turns a folder URI into FileNode entries and turns every
 * failure into an empty list, and listMarkdownDirectory narrows that result. readFileContent and
 * getFileName use the same scheme test: a non-blank scheme other than file goes to the provider,
 * and anything else is treated as a filesystem path. The class holds no state between calls.
 */
package com.ralrenor.showmd.data.repository

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.ralrenor.showmd.domain.model.FileNode
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class FileRepository @Inject constructor() {

    /**
     * Returns only the direct children, without recursion. Directories sort first, so entries
     * b.md, Docs and a.md come back as Docs, a.md, b.md.
     */
    suspend fun listDirectory(context: Context, uriString: String): List<FileNode> = withContext(Dispatchers.IO) {
        try {
            val uri = Uri.parse(uriString)
            
            // 判断是否为目录树 URI (Tree URI)
            val isTreeDoc = isTreeUri(uri)
            
            val documentFile = if (isTreeDoc) {
                DocumentFile.fromTreeUri(context, uri)
            } else {
                // 如果不是 Tree URI，通常是单个文件，但 listDirectory 应该传的是 Folder URI
                DocumentFile.fromSingleUri(context, uri)
            }

            // A null, missing or non-directory document gives an empty list, the same result the
            // catch block gives.
            if (documentFile == null || !documentFile.exists() || !documentFile.isDirectory) {
                return@withContext emptyList<FileNode>()
            }

            // 跳过无名称和隐藏文件，目录排在前面，再按名称（忽略大小写）排序
            documentFile.listFiles()
                .filter { it.name != null && !it.name!!.startsWith(".") }
                .map { doc ->
                    val name = doc.name ?: "Unknown"
                    // path is the display name, not the provider's id, so same-named entries
                    // share it.
                    FileNode(
                        path = name,
                        name = name,
                        uriString = doc.uri.toString(),
                        isDirectory = doc.isDirectory,
                        size = if (doc.isFile) doc.length() else 0L,
                        lastModified = doc.lastModified(),
                        extension = name.substringAfterLast('.', "")
                    )
                }
                .sortedWith(compareByDescending<FileNode> { it.isDirectory }.thenComparator { a, b ->
                    String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name)
                })
        } catch (e: Exception) {
            // Any exception raised while parsing or querying the provider ends up here, so a
            // failed listing and an empty folder look the same to callers.
            emptyList()
        }
    }

    suspend fun listMarkdownDirectory(context: Context, uriString: String): List<FileNode> = withContext(Dispatchers.IO) {
        val nodes = listDirectory(context, uriString)
        // The order from listDirectory is kept, and directories pass whether or not they contain
        // markdown.
        nodes.filter { it.isDirectory || it.isMarkdownFile }
    }

    /**
     * Unlike the listing methods, this one lets failures propagate: a null stream or a missing
     * file throws IllegalStateException, and provider or I/O exceptions pass through uncaught.
     */
    suspend fun readFileContent(context: Context, uriString: String): String = withContext(Dispatchers.IO) {
        val uri = Uri.parse(uriString)
        
        // 1. 处理标准 URI (SAF)
        if (!uri.scheme.isNullOrBlank() && uri.scheme != "file") {
            return@withContext context.contentResolver.openInputStream(uri)
                ?.bufferedReader()
                ?.use { it.readText() }
                 ?: throw IllegalStateException("无法打开文件，请检查文件是否存在或重新授权目录")
        }
        
        // 2. 处理文件路径
        val file = File(uri.path ?: uriString)
        // A scheme-less string such as /sdcard/a.md parses to a Uri whose path is the whole
        // string; directories fall through to the throw.
        if (file.exists() && file.isFile) {
            return@withContext file.readText()
        }
        
        throw IllegalStateException("文件不存在或无法读取")
    }

    /**
     * This method is not suspend, so the provider name lookup runs on the caller's thread.
     */
    fun getFileName(context: Context, uriString: String): String {
        return try {
            val uri = Uri.parse(uriString)
            if (!uri.scheme.isNullOrBlank() && uri.scheme != "file") {
                val doc = if (isTreeUri(uri)) {
                    DocumentFile.fromTreeUri(context, uri)
                } else {
                    DocumentFile.fromSingleUri(context, uri)
                }
                doc?.name ?: "Unknown"
            } else {
                val file = File(uri.path ?: uriString)
                // A root or empty path has a blank name and also maps to Unknown.
                file.name.ifBlank { "Unknown" }
            }
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * For example, a path of /tree/primary:Docs gives true and /document/primary:a.md gives false.
     */
    private fun isTreeUri(uri: Uri): Boolean {
        val path = uri.path
        return path != null && path.contains("/tree/")
    }
}
