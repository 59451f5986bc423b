package com.ralrenor.showmd

import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeActivities()

    @Test
    fun appStartsOnHomeWithItsEmptyState() {
        freshStorage()
        launch().onActivity { assertTrue(it.application is ShowMdApp) }
        compose.onNodeWithText("开始阅读第一份文档").assertIsDisplayed()
        compose.onNodeWithText("浏览文件").assertIsDisplayed()
    }

    @Test
    fun viewIntentWithFilePathStartsOnReader() {
        freshStorage()
        val file = File(context.filesDir, "intent.md").apply { writeText("# 标题\n\n来自文件路径") }
        launchView(Uri.fromFile(file))
        compose.waitForText("来自文件路径")
        compose.onNodeWithText("intent.md").assertIsDisplayed()
    }

    @Test
    fun viewIntentWithContentUriStartsOnReader() {
        val uri = freshStorage().put("shared/doc.md", "来自内容 uri")
        launchView(uri)
        compose.waitForText("来自内容 uri")
        compose.onNodeWithText("doc.md").assertIsDisplayed()
    }

    @Test
    fun viewIntentWithAnotherSchemeStartsOnHome() {
        freshStorage()
        launchView(Uri.parse("https://example.com/readme.md"))
        compose.onNodeWithText("开始阅读第一份文档").assertIsDisplayed()
    }
}
