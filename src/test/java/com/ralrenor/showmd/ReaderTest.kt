package com.ralrenor.showmd

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralrenor.showmd.data.local.RecentFilesDataStore
import com.ralrenor.showmd.stubs.RenderingWebView
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

@RunWith(AndroidJUnit4::class)
class ReaderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeActivities()

    private val recent = RecentFilesDataStore(context)
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** A document long enough to scroll: a heading at its start, one near its end. */
    private val longText = "# 第一章\n\n" + (1..60).joinToString("\n\n") { "第 $it 段正文" } +
        "\n\n## 第二节\n\n结尾段落\n"

    private fun open(uri: Uri, text: String) {
        scenario = launchView(uri)
        compose.waitForText(text)
    }

    // The text itself, not a control that carries it (the drawer's entries).
    private fun isDisplayed(text: String) =
        runCatching { compose.onNode(hasText(text) and !hasClickAction()).assertIsDisplayed() }.isSuccess

    /** Waits for a DataStore write, which also needs the main thread for its edit. */
    private fun waitFor(condition: () -> Boolean) {
        repeat(50) {
            if (condition()) return
            Thread.sleep(100)
            compose.waitForIdle()
        }
        assertTrue(condition())
    }

    private fun menu(item: String) {
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText(item).performClick()
    }

    private fun startedIntent(): Intent {
        var intent: Intent? = null
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent!!
    }

    @Test
    fun loadsAndRendersAFileAndRecordsIt() {
        val uri = freshStorage().put("notes.md", "# 标题\n\n**粗体**与`代码`\n\n| 列 |\n|---|\n| 格 |\n\n![图片说明](a.png)")
        open(uri, "标题")
        compose.onNodeWithText("notes.md").assertIsDisplayed()
        compose.onNodeWithText("粗体与代码").assertIsDisplayed()
        compose.onNodeWithText("格").assertIsDisplayed()
        compose.onNodeWithText("图片说明").assertIsDisplayed()
        assertEquals(listOf(uri.toString()), runBlocking { recent.recentFiles.first() })
    }

    @Test
    fun aFailedLoadShowsItsErrorAndRetries() {
        freshStorage()
        val file = File(context.filesDir, "later.md")
        launchView(Uri.fromFile(file))
        compose.waitForText("文件不存在或无法读取")
        file.writeText("现在有内容了")
        compose.onNodeWithText("重试").performClick()
        compose.waitForText("现在有内容了")
    }

    @Test
    fun tableOfContentsScrollsToAHeading() {
        open(freshStorage().put("book.md", longText), "第一章")
        assertFalse(isDisplayed("第二节"))
        compose.onNodeWithContentDescription("目录").performClick()
        compose.onNode(hasText("第二节") and hasClickAction()).performClick()
        compose.waitUntil(5_000) { isDisplayed("第二节") }
    }

    @Test
    fun searchCountsMatchesAndWrapsAround() {
        open(freshStorage().put("fruit.md", "苹果\n\n香蕉苹果\n\n苹果"), "香蕉苹果")
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("苹果")
        compose.waitForText("1/3")
        compose.onNodeWithContentDescription("上一处").performClick()
        compose.waitForText("3/3")
        compose.onNodeWithContentDescription("下一处").performClick()
        compose.waitForText("1/3")
        compose.onNodeWithContentDescription("关闭搜索").performClick()
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        compose.onNodeWithText("fruit.md").assertIsDisplayed()
    }

    @Test
    fun searchWithoutMatchesStaysAtNone() {
        open(freshStorage().put("fruit.md", "苹果"), "苹果")
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.waitForText("0/0")
        compose.onNode(hasSetTextAction()).performTextInput("葡萄")
        compose.onNodeWithContentDescription("下一处").performClick()
        compose.onNodeWithContentDescription("上一处").performClick()
        compose.onNodeWithText("0/0").assertIsDisplayed()
    }

    @Test
    fun remembersTheReadingPosition() {
        val uri = freshStorage().put("book.md", longText)
        runBlocking { recent.addRecentFile(uri.toString()) }
        scenario = launch()
        compose.waitForText("book.md")
        compose.onNodeWithText("book.md").performClick()
        compose.waitForText("第一章")
        compose.onNodeWithText("结尾段落").performScrollTo()
        compose.mainClock.advanceTimeBy(1_000)
        waitFor { runBlocking { recent.getReadingPosition(uri.toString()) } > 0 }
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("book.md")

        compose.onNodeWithText("book.md").performClick()
        compose.waitForText("第一章")
        compose.waitUntil(5_000) { isDisplayed("结尾段落") }
    }

    @Test
    fun copiesACodeBlock() {
        open(freshStorage().put("code.md", "代码如下\n\n```kotlin\nval x = 1\n```"), "代码如下")
        compose.onNodeWithContentDescription("复制代码").performClick()
        compose.waitForText("代码已复制")
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        assertEquals("val x = 1", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun sharesTheDocumentUri() {
        val uri = freshStorage().put("shared.md", "分享我")
        open(uri, "分享我")
        menu("分享")
        val send = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/markdown", send.type)
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @Test
    fun sharesACachedCopyOfAPathAndFallsBackToText() {
        freshStorage()
        val file = File(context.filesDir, "local.md").apply { writeText("本地文件") }
        open(Uri.fromFile(file), "本地文件")
        menu("分享")
        val stream = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            .getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.ralrenor.showmd.fileprovider/shared_markdown/local.md", stream.toString())
        assertEquals("本地文件", File(context.cacheDir, "shared_markdown/local.md").readText())

        // With no room for the cached copy, the text itself is shared.
        File(context.cacheDir, "shared_markdown").apply { deleteRecursively(); writeText("") }
        menu("分享")
        val send = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        assertEquals("本地文件", send.getStringExtra(Intent.EXTRA_TEXT))
        compose.waitForText("shared_markdown", substring = true)
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun exportsAPdfThroughThePrintService() {
        RecordingPrintManager.jobs.clear()
        open(freshStorage().put("report.md", "# 报告\n\n| 项 |\n|---|\n| 值 |"), "报告")
        menu("导出 PDF")
        compose.onNodeWithText("导出").performClick()
        compose.waitForText("已打开系统保存 PDF 界面")
        compose.onNodeWithText("导出").assertDoesNotExist()
        val (jobName, attributes) = RecordingPrintManager.jobs.single()
        assertEquals("report - Markdown阅读器", jobName)
        assertEquals(PrintAttributes.MediaSize.ISO_A4, attributes?.mediaSize)
        val html = RenderingWebView.lastHtml
        assertTrue(html.contains("<h1>报告</h1>") && html.contains("<td>值</td>"))
    }

    @Test
    fun aFailedPdfExportSaysSoAndKeepsTheDialog() {
        open(freshStorage().put("report.md", "# 报告"), "报告")
        // A device without printing has no print service.
        scenario.onActivity { Shadow.extract<ShadowContextImpl>(it.baseContext).removeSystemService(Context.PRINT_SERVICE) }
        menu("导出 PDF")
        compose.onNodeWithText("导出").performClick()
        compose.waitForText("系统打印服务不可用")
        compose.onNodeWithText("导出").assertExists()
    }

    @Test
    fun removesTheFileFromRecentWithItsPosition() {
        val uri = freshStorage().put("book.md", longText)
        open(uri, "第一章")
        compose.onNodeWithText("结尾段落").performScrollTo()
        compose.mainClock.advanceTimeBy(1_000)
        waitFor { runBlocking { recent.getReadingPosition(uri.toString()) } > 0 }
        menu("从最近阅读移除")
        waitFor {
            runBlocking { recent.recentFiles.first().isEmpty() && recent.getReadingPosition(uri.toString()) == 0 }
        }
    }
}

/** The system print service: it takes the job (and would show its save-as-PDF screen). */
@Implements(PrintManager::class)
class RecordingPrintManager {
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob {
        jobs += printJobName to attributes
        return Shadow.newInstanceOf(PrintJob::class.java)
    }

    companion object {
        val jobs = mutableListOf<Pair<String, PrintAttributes?>>()
    }
}
