package com.ralrenor.showmd

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralrenor.showmd.data.local.RecentFilesDataStore
import com.ralrenor.showmd.data.repository.PreferencesRepository
import com.ralrenor.showmd.stubs.StubDocumentsProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * The DataStores outlive a test (the app's classes stay loaded for the whole run): each test starts from
 * empty recent files and no authorized folders. Returns a storage folder served by the stand-in provider.
 */
fun freshStorage(): File = runBlocking {
    RecentFilesDataStore(context).clearAll()
    val preferences = PreferencesRepository(context)
    preferences.rootDirs.first().forEach { preferences.removeRootDir(it) }
    val dir = File(context.filesDir, "storage").apply { deleteRecursively(); mkdirs() }
    StubDocumentsProvider.register(dir)
    dir
}

/** Writes a file under the storage folder and returns its document uri, inside the tree of [tree]. */
fun File.put(path: String, text: String, tree: String = ""): Uri {
    File(this, path).apply { parentFile!!.mkdirs() }.writeText(text)
    return DocumentsContract.buildDocumentUriUsingTree(StubDocumentsProvider.treeUri(tree), "primary:$path")
}

private val launched = mutableListOf<ActivityScenario<MainActivity>>()

fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityScenario<MainActivity> =
    ActivityScenario.launch<MainActivity>(intent.setClassName(context, MainActivity::class.java.name))
        .also { launched += it }

/**
 * Closes the test's activities and lets their last DataStore writes finish: an edit runs its transform
 * on the writer's thread, the main one here, and a write left waiting for it would stall the next test.
 */
fun closeActivities() {
    val scenarios = launched.toList()
    launched.clear()
    scenarios.forEach { it.close() }
    repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun launchView(uri: Uri): ActivityScenario<MainActivity> = launch(Intent(Intent.ACTION_VIEW, uri))

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
