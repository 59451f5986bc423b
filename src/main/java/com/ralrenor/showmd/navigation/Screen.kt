/*
 * Defines each screen's route pattern with placeholders, and builds concrete routes whose path and
 * uri arguments are encoded so slashes and reserved characters reach the destination as single
 * query values.
 */
package com.ralrenor.showmd.navigation

import android.net.Uri

sealed class Screen(val route: String) {
    data object Home : Screen("home")
    data object Browser : Screen("browser?path={path}") {
        fun createRoute(path: String = ""): String {
            return if (path.isBlank()) {
                "browser"
            } else {
                "browser?path=${Uri.encode(path)}"
            }
        }
    }
    data object Reader : Screen("reader?filePath={filePath}&contentUri={contentUri}") {
        fun createRoute(filePath: String = "", contentUri: String = ""): String {
            val params = mutableListOf<String>()
            if (filePath.isNotBlank()) params.add("filePath=${Uri.encode(filePath)}")
            if (contentUri.isNotBlank()) params.add("contentUri=${Uri.encode(contentUri)}")
            // Blank arguments are left out, so with both blank the result is just "reader?".
            return "reader?${params.joinToString("&")}"
        }
    }
}
