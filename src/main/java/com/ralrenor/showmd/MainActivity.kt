/*
 * Starts the app's Compose UI and picks the first screen from the launching intent. A VIEW intent
 * carrying a file or content uri opens the reader route for that document; any other intent opens
 * the home route. extractFilePathFromIntent runs once in onCreate, before setContent, and its pair
 * is passed to Screen.Reader.createRoute.
 */
package com.ralrenor.showmd

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import com.ralrenor.showmd.navigation.AppNavHost
import com.ralrenor.showmd.navigation.Screen
import com.ralrenor.showmd.ui.theme.ShowMdTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Read once at creation, so the start destination stays fixed for this activity instance.
        val initialFilePath = extractFilePathFromIntent(intent)

        setContent {
            ShowMdTheme {
                val navController = rememberNavController()
                val startDest = if (initialFilePath != null) {
                    val (filePath, fileUri) = initialFilePath
                    Screen.Reader.createRoute(filePath, fileUri)
                } else {
                    Screen.Home.route
                }
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    AppNavHost(navController = navController, startDestination = startDest)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so that later reads of intent return it instead of the launching
        // one.
        setIntent(intent)
    }

    // Returns (file path, content uri) for a VIEW intent; one of the two is empty.
    private fun extractFilePathFromIntent(intent: Intent?): Pair<String, String>? {
        // A null intent or any action other than VIEW yields null, which leads to the home screen.
        if (intent?.action != Intent.ACTION_VIEW) return null
        val uri = intent.data ?: return null
        return when (uri.scheme) {
            "file" -> {
                // A file uri with no path also yields null.
                val path = uri.path ?: return null
                Pair(path, "")
            }
            "content" -> Pair("", uri.toString())
            else -> null
        }
    }
}
