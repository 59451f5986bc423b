package com.ralrenor.showmd

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralrenor.showmd.data.local.RecentFilesDataStore
import com.ralrenor.showmd.data.repository.FileRepository
import com.ralrenor.showmd.data.repository.PreferencesRepository
import com.ralrenor.showmd.domain.model.TocEntry
import com.ralrenor.showmd.domain.usecase.LoadFileContentUseCase
import com.ralrenor.showmd.domain.usecase.ParseTocUseCase
import com.ralrenor.showmd.ui.reader.ReaderViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The rules the jobs rest on, each through the class that holds it. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val recent = RecentFilesDataStore(context)

    @Test
    fun settingsAreStoredAndReadBack() = runBlocking {
        freshStorage()
        val settings = PreferencesRepository(context)
        assertTrue(settings.isDynamicColor.first())
        assertFalse(settings.showHiddenFiles.first())
        settings.setDarkTheme(true)
        settings.setDynamicColor(false)
        settings.setShowHiddenFiles(true)
        settings.addRootDir("tree-a")
        settings.addRootDir("tree-b")
        settings.removeRootDir("tree-b")

        val again = PreferencesRepository(context)
        assertEquals(true, again.isDarkTheme.first())
        assertFalse(again.isDynamicColor.first())
        assertTrue(again.showHiddenFiles.first())
        assertEquals(setOf("tree-a"), again.rootDirs.first())
        again.setDarkTheme(false)
        assertEquals(false, again.isDarkTheme.first())
        again.setDarkTheme(null)
        assertNull(again.isDarkTheme.first())
    }

    @Test
    fun recentFilesKeepTheNewestTwentyAndMoveAReopenedOneToTheFront() = runBlocking {
        freshStorage()
        (1..21).forEach { recent.addRecentFile("file$it.md") }
        val kept = recent.recentFiles.first()
        assertEquals(20, kept.size)
        assertEquals("file21.md", kept.first())
        assertFalse("file1.md" in kept)
        recent.addRecentFile("file10.md")
        assertEquals(listOf("file10.md", "file21.md"), recent.recentFiles.first().take(2))
        assertEquals(20, recent.recentFiles.first().size)
    }

    @Test
    fun readingPositionsKeepOnlyPositiveOnesOfNamedFiles() = runBlocking {
        freshStorage()
        recent.saveReadingPosition("dir\twith tab.md", 300)
        recent.saveReadingPosition("other.md", 40)
        assertEquals(300, recent.getReadingPosition("dir\twith tab.md"))
        recent.saveReadingPosition("dir\twith tab.md", 0)
        assertEquals(0, recent.getReadingPosition("dir\twith tab.md"))
        recent.saveReadingPosition(" ", 12)
        assertEquals(0, recent.getReadingPosition(" "))
        assertEquals(40, recent.getReadingPosition("other.md"))
    }

    @Test
    fun tableOfContentsTakesAtxHeadingsAtLineStarts() {
        val markdown = "# One\n#NoSpace\n####### Seven\n## Two ##\n   ### Indented\n###### Six"
        val toc = ParseTocUseCase()(markdown)
        assertEquals(
            listOf(
                TocEntry(1, "One", 0),
                TocEntry(2, "Two", markdown.indexOf("## Two")),
                TocEntry(6, "Six", markdown.indexOf("###### Six")),
            ),
            toc,
        )
    }

    @Test
    fun readerTakesTheFilePathOverTheContentUriAndNeedsOne() {
        val storage = freshStorage()
        val uri = storage.put("from-uri.md", "来自 uri")
        val path = File(storage, "from-path.md").apply { writeText("来自路径") }.path
        val reader = readerFor("filePath" to path, "contentUri" to uri.toString())
        assertEquals("来自路径", reader.markdownContent)
        assertEquals("from-path.md", reader.fileName)

        assertEquals("没有指定文件", readerFor().error)
    }

    private fun readerFor(vararg arguments: Pair<String, String>) = run {
        val files = FileRepository()
        val viewModel = ReaderViewModel(
            SavedStateHandle(mapOf(*arguments)), LoadFileContentUseCase(context, files), ParseTocUseCase(),
            recent, files, context as Application,
        )
        repeat(100) {
            if (!viewModel.uiState.value.isLoading) return@run viewModel.uiState.value
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        viewModel.uiState.value
    }
}
