/*
 * Launches MainActivity on the home screen with recent files saved straight into
 * RecentFilesDataStore, then checks the list through the Compose test rule. The tests cover
 * newest-first order, hiding deleted files, opening one in the reader, removal with undo, clearing
 * after a confirmation, and the floating button into the browser.
 */
package com.ralrenor.showmd

import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralrenor.showmd.data.local.RecentFilesDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeActivities()

    private fun launchHomeWith(vararg recent: Uri) {
        // Files are added in argument order, so the last one passed is the newest.
        runBlocking { recent.forEach { RecentFilesDataStore(context).addRecentFile(it.toString()) } }
        launch()
    }

    @Test
    fun listsExistingRecentFilesNewestFirstAndOpensOne() {
        val storage = freshStorage()
        val older = storage.put("older.md", "# 较早的文件")
        val gone = storage.put("gone.md", "已删除")
        val newer = storage.put("newer.md", "较新的文件")
        // gone.md stays in the recent list but is deleted from storage, so the home screen must
        // skip it.
        storage.resolve("gone.md").delete()
        launchHomeWith(older, gone, newer)
        compose.waitForText("older.md")
        compose.onNodeWithText("newer.md").assertIsDisplayed()
        compose.onNodeWithText("gone.md").assertDoesNotExist()
        // The file added later must sit higher, because the list shows the newest first.
        val newerTop = compose.onNodeWithText("newer.md").getUnclippedBoundsInRoot().top
        assertTrue(newerTop < compose.onNodeWithText("older.md").getUnclippedBoundsInRoot().top)

        compose.onNodeWithText("older.md").performClick()
        compose.waitForText("较早的文件")
    }

    @Test
    fun removesOneRecentFileAndUndoPutsItBack() {
        val storage = freshStorage()
        launchHomeWith(storage.put("a.md", "A"))
        compose.waitForText("a.md")
        compose.onNodeWithContentDescription("移除最近阅读").performClick()
        // With its only entry removed, the home screen falls back to its empty state until undo
        // restores the entry.
        compose.waitForText("开始阅读第一份文档")
        compose.onNodeWithText("撤销").performClick()
        compose.waitForText("a.md")
    }

    @Test
    fun clearsAllRecentFilesAfterConfirming() {
        val storage = freshStorage()
        launchHomeWith(storage.put("a.md", "A"), storage.put("b.md", "B"))
        compose.waitForText("b.md")
        compose.onNodeWithContentDescription("清空最近阅读").performClick()
        // Cancelling the confirmation must leave the list intact; only the confirm button clears
        // it.
        compose.onNodeWithText("取消").performClick()
        compose.onNodeWithText("a.md").assertIsDisplayed()
        compose.onNodeWithContentDescription("清空最近阅读").performClick()
        compose.onNodeWithText("清空").performClick()
        compose.waitForText("开始阅读第一份文档")
        compose.onNodeWithText("b.md").assertDoesNotExist()
    }

    @Test
    fun floatingButtonGoesToTheFileBrowser() {
        val storage = freshStorage()
        launchHomeWith(storage.put("a.md", "A"))
        compose.waitForText("a.md")
        // The label is matched in the unmerged tree, where it is a node of its own; a click at its
        // centre still lands on the enclosing button.
        compose.onNodeWithText("浏览文件", useUnmergedTree = true).performClick()
        compose.waitForText("已授权目录")
    }
}
