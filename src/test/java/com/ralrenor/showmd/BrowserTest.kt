/*
 * Drives MainActivity under Robolectric through the file browser. Authorized folders are saved
 * into PreferencesRepository before launch, the home screen's button opens the browser, and the
 * system folder picker is answered through the activity's shadow. Storage comes from freshStorage
 * and folder URIs from treeUri, so assertions compare against those URIs. Two ContentResolver
 * shadows, enabled per test with @Config, stand in for a refused permission grant and for a folder
 * listing that blocks until the test releases it.
 */
package com.ralrenor.showmd

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralrenor.showmd.data.repository.FileRepository
import com.ralrenor.showmd.data.repository.PreferencesRepository
import com.ralrenor.showmd.stubs.StubDocumentsProvider.Companion.treeUri
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver

@RunWith(AndroidJUnit4::class)
class BrowserTest {
    /**
     * An empty compose rule attaches to whatever activity ActivityScenario launches instead of
     * starting one itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeActivities()

    /**
     * Set by openBrowser; pickFolder needs it to reach the running activity, so openBrowser must
     * run first.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** Home's empty state, then its button into the browser's list of authorized folders. */
    private fun openBrowser(vararg roots: Uri) {
        // Roots are saved before launch, so the first screen shown already sees them.
        runBlocking { roots.forEach { PreferencesRepository(context).addRootDir(it.toString()) } }
        scenario = launch()
        compose.onNodeWithText("浏览文件").performClick()
        compose.waitForText("已授权目录")
    }

    /** The system folder picker answers with [answer]. */
    private fun pickFolder(answer: Uri) {
        compose.onNodeWithText("授权目录").performClick()
        // Waiting for idle lets the click's activity request reach the shadow before it is read.
        compose.waitForIdle()
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.action)
            // The request must be an OPEN_DOCUMENT_TREE intent, and the reply hands back answer as
            // the picked tree with RESULT_OK.
            shadowOf(it).receiveResult(request, Activity.RESULT_OK, Intent().setData(answer))
        }
    }

    /**
     * Top edge of a node in root coordinates, used to compare list order; a smaller value is
     * higher on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).getUnclippedBoundsInRoot().top

    @Test
    fun addsAnAuthorizedFolderThroughTheSystemPicker() {
        File(freshStorage(), "Books").mkdirs()
        openBrowser()
        compose.onNodeWithText("没有授权的目录").assertExists()
        pickFolder(treeUri("Books"))
        compose.waitForText("Books")
        val saved = runBlocking { PreferencesRepository(context).rootDirs.first() }
        // Both the saved root set and the persisted URI grant must hold exactly the picked folder.
        assertEquals(setOf(treeUri("Books").toString()), saved)
        assertEquals(treeUri("Books"), context.contentResolver.persistedUriPermissions.single().uri)
    }

    @Test
    fun opensFoldersInOrderAndGoesBackUp() {
        val storage = freshStorage()
        // The entries mix folders and files with upper- and lower-case names, a .markdown file, a
        // hidden file and a non-markdown file.
        listOf("Zeta/z.md", "alpha/inner.md", "b.md", "C.markdown", ".hidden.md", "notes.txt")
            .forEach { storage.put("docs/$it", it) }
        // removed is saved as a root but has no folder in storage, so it must not be listed.
        openBrowser(treeUri("docs"), treeUri("removed"))
        compose.onNodeWithText("removed").assertDoesNotExist()
        compose.onNodeWithText("docs").performClick()
        compose.waitForText("C.markdown")
        // Folders come before files, and each group is sorted ignoring case: alpha before Zeta,
        // b.md before C.markdown.
        assertTrue(top("alpha") < top("Zeta") && top("Zeta") < top("b.md") && top("b.md") < top("C.markdown"))
        compose.onNodeWithText(".hidden.md").assertDoesNotExist()
        compose.onNodeWithText("notes.txt").assertDoesNotExist()

        compose.onNodeWithText("alpha").performClick()
        compose.waitForText("inner.md")
        // Each back press leaves one level: the subfolder, then the folder, then the list of
        // authorized folders, ending on the home empty state.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("C.markdown")
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("已授权目录")
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("开始阅读第一份文档")
    }

    @Test
    @Config(shadows = [SlowListingContentResolver::class])
    fun aFolderLeftBeforeItsListingEndsDoesNotReplaceTheNextOne() {
        val storage = freshStorage()
        storage.put("docs/slow/late.md", "late")
        storage.put("docs/b.md", "b")
        openBrowser(treeUri("docs"))
        compose.onNodeWithText("docs").performClick()
        compose.waitForText("b.md")
        // Entering slow starts a listing that blocks in the shadow; going back before it ends must
        // keep the parent's listing on screen.
        compose.onNodeWithText("slow").performClick()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("b.md")
        SlowListingContentResolver.release.countDown()
        // After the latch is released, the main looper is drained for about half a second, so a
        // late listing result would have been applied by the time of the assertions.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        compose.onNodeWithText("late.md").assertDoesNotExist()
        compose.onNodeWithText("b.md").assertExists()
    }

    @Test
    fun opensAMarkdownFileInTheReader() {
        freshStorage().put("docs/guide.md", "# 指南\n\n正文内容")
        openBrowser(treeUri("docs"))
        compose.onNodeWithText("docs").performClick()
        compose.waitForText("guide.md")
        compose.onNodeWithText("guide.md").performClick()
        compose.waitForText("正文内容")
    }

    @Test
    fun aMissingFolderListsNothing() = runBlocking {
        freshStorage()
        // A tree URI with no folder behind it yields an empty list rather than an exception.
        assertEquals(emptyList<Any>(), FileRepository().listMarkdownDirectory(context, treeUri("missing").toString()))
    }

    @Test
    @Config(shadows = [RefusingContentResolver::class])
    fun aRefusedFolderPermissionShowsItsErrorAndSavesNothing() {
        File(freshStorage(), "Books").mkdirs()
        openBrowser()
        pickFolder(treeUri("Books"))
        // When the persistable grant is refused, the browser shows the error and no root is saved.
        compose.waitForText("无法打开目录")
        compose.waitForText("无法保存目录权限", substring = true)
        assertEquals(emptySet<String>(), runBlocking { PreferencesRepository(context).rootDirs.first() })
    }
}

/** A system that grants no persistable permission for the picked folder, as Android answers then. */
@Implements(ContentResolver::class)
class RefusingContentResolver : ShadowContentResolver() {
    @Implementation
    override fun takePersistableUriPermission(uri: Uri, modeFlags: Int) {
        throw SecurityException("No persistable permission grants found for $uri")
    }
}

/** A storage provider slow to list the folder "slow": its listing waits until the test lets it go. */
@Implements(ContentResolver::class)
class SlowListingContentResolver : ShadowContentResolver() {
    @Implementation
    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?,
    ): Cursor? {
        // Only the child-listing query of a document whose id ends in /slow blocks; every other
        // query goes straight through.
        if (uri.lastPathSegment == "children" && DocumentsContract.getDocumentId(uri).endsWith("/slow")) {
            // The wait is capped at five seconds, so a test that never releases the latch still
            // finishes.
            release.await(5, TimeUnit.SECONDS)
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder)
    }

    companion object {
        /**
         * The latch is shared by every instance and cannot be reset, so once it is counted down,
         * later slow listings do not wait.
         */
        val release = CountDownLatch(1)
    }
}
