/*
 * Lists a directory's entries through the file repository with the application context, and
 * returns any thrown Exception as a failed Result instead of throwing it.
 */
package com.ralrenor.showmd.domain.usecase

import android.content.Context
import com.ralrenor.showmd.data.repository.FileRepository
import com.ralrenor.showmd.domain.model.FileNode
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * 列出目录内容用例
 */
class ListDirectoryUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val fileRepository: FileRepository
) {
    suspend operator fun invoke(uriString: String): Result<List<FileNode>> {
        // Callers read success or failure from the Result, though a thrown Error still escapes.
        return try {
            val list = fileRepository.listMarkdownDirectory(context, uriString)
            Result.success(list)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
