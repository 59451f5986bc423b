/*
 * The start command (README): runs the real app in its host, Robolectric, the way Android starts it: the
 * manifest's ShowMdApp and MainActivity, with Hilt injecting the real classes. With -Dshowmd.file=<path> it
 * starts from a VIEW intent for that Markdown file, as another app would open it. It prints the texts on
 * the screen and writes the screen to target/showmd-start.png. The device's storage is the stand-in
 * provider of stubs/, over the file's folder (or target/storage).
 */
package com.ralrenor.showmd

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralrenor.showmd.stubs.StubDocumentsProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val file = System.getProperty("showmd.file").orEmpty().takeIf { it.isNotBlank() }?.let { File(it).absoluteFile }
        StubDocumentsProvider.register(file?.parentFile ?: File("target/storage").apply { mkdirs() })
        val intent = if (file != null) {
            Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
        } else {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        }.setClassName(ApplicationProvider.getApplicationContext(), MainActivity::class.java.name)

        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            // Files are read off the main thread: wait until no progress indicator is left on the screen (at
            // most 30 s, after which it prints what it shows), then let the screen settle.
            runCatching {
                compose.waitUntil(30_000) {
                    compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
                }
            }
            compose.waitForIdle()
            println("== ShowMd screen texts:")
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printTexts(it) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/showmd-start.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("== Screen written to ${png.absolutePath}")
            }
        }
    }

    private fun printTexts(node: SemanticsNode) {
        // A closed drawer stays composed, off the screen to the left.
        if (node.boundsInRoot.right <= 0f) return
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach { printTexts(it) }
    }
}
