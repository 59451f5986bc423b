package com.ralrenor.showmd

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun appStartsOnHomeWithItsEmptyState() {
        assertTrue(compose.activity.application is ShowMdApp)
        compose.onNodeWithText("开始阅读第一份文档").assertIsDisplayed()
        compose.onNodeWithText("浏览文件").assertIsDisplayed()
    }
}
