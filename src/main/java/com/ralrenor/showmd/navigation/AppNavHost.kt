/*
 * Builds the navigation graph that joins the home, file-browser and reader screens. Each screen
 * gets lambdas that turn a folder path or content URI into a route through Screen's createRoute
 * and push it on navController. Back actions go through the activity's back dispatcher instead of
 * popping directly, so backing out of the start destination behaves like the system back. Every
 * route argument defaults to an empty string, so a route built without one still matches.
 */
package com.ralrenor.showmd.navigation

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.ralrenor.showmd.ui.browser.FileBrowserScreen
import com.ralrenor.showmd.ui.home.HomeScreen
import com.ralrenor.showmd.ui.reader.ReaderScreen

/**
 * 应用导航图：首页、文件浏览、阅读
 */
@Composable
fun AppNavHost(navController: NavHostController, startDestination: String) {
    // Back from a screen does what the system back does: pop, or leave the app at the start.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.Home.route) {
            HomeScreen(
                onNavigateToBrowser = { navController.navigate(Screen.Browser.createRoute(it)) },
                onNavigateToReader = { navController.navigate(Screen.Reader.createRoute(contentUri = it)) }
            )
        }
        // Browsing into a subfolder pushes a new Browser entry, so back walks up one folder level
        // at a time.
        composable(
            Screen.Browser.route,
            arguments = listOf(navArgument("path") { type = NavType.StringType; defaultValue = "" })
        ) {
            FileBrowserScreen(
                onNavigateBack = { backDispatcher?.onBackPressed() },
                onNavigateToReader = { navController.navigate(Screen.Reader.createRoute(contentUri = it)) },
                onNavigateToDirectory = { navController.navigate(Screen.Browser.createRoute(it)) }
            )
        }
        // Both arguments are optional strings; the callers here fill only contentUri and leave
        // filePath to its empty default.
        composable(
            Screen.Reader.route,
            arguments = listOf(
                navArgument("filePath") { type = NavType.StringType; defaultValue = "" },
                navArgument("contentUri") { type = NavType.StringType; defaultValue = "" }
            )
        ) {
            ReaderScreen(onNavigateBack = { backDispatcher?.onBackPressed() })
        }
    }
}
