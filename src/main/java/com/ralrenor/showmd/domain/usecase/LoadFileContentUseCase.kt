/*
 * Reads a file's text by URI string through the file repository, returning it in a Result or any
 * thrown Exception as a failure.
 */
package com.ralrenor.showmd.domain.usecase

import android.content.Context
import com.ralrenor.showmd.data.repository.FileRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * 加载文件内容用例
 */
class LoadFileContentUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val fileRepository: FileRepository
) {
    suspend operator fun invoke(uriString: String): Result<String> {
        // Handles errors the same way as the directory listing use case.
        return try {
            val content = fileRepository.readFileContent(context, uriString)
            Result.success(content)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
