/*
 * Runs the whole app through a compose rule that launches MainActivity before each test body, so
 * every test begins on the home tab with no entries for the month. Navigation is done by visible
 * text, and performScrollTo is used wherever a settings item may be below the fold. The skin test
 * checks both the label on screen and the keys a fresh AppStore reads back. The dark-mode test
 * reads the status-bar appearance through WindowCompat, and the back test reads the toast and
 * isFinishing.
 */
package com.evdenex.jizhang

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.WindowCompat
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.AppStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Root through MainActivity: tabs, pages, theme, back, quick add. */
@RunWith(RobolectricTestRunner::class)
class RootTest {
    /**
     * The activity is launched before the test body runs, so a method-level Config such as night
     * already applies at launch.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * This is true when the status bar is set up for a light background. The tests use it as the
     * sign that the light palette is active.
     */
    private fun lightBars() = rule.activity.window.let { WindowCompat.getInsetsController(it, it.decorView).isAppearanceLightStatusBars }

    @Test fun startsOnHomeAndEachTabAndPageOpens() {
        listOf("明细", "统计", "我的").forEach { rule.onNodeWithText(it).assertExists() }
        // This empty-month text confirms that the store starts with no entries.
        rule.onNodeWithText("这个月还没有记账").assertExists()
        rule.onNodeWithText("统计").performClick()
        rule.onNodeWithText("趋势", substring = true).assertExists()
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("设置").performScrollTo().performClick()
        rule.onNodeWithText("多设备同步").performScrollTo().performClick()
        rule.onNodeWithText("云端（WebDAV）").assertExists()
        // Back leaves the sync page, so 设置 has to be opened again below.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("设置").performScrollTo().performClick()
        // 个性装扮: a skin and a pattern are applied and persist
        rule.onNodeWithText("个性装扮").performScrollTo().performClick()
        // Picking a skin only previews it until 确认使用配色 is tapped.
        rule.onNodeWithText("湖蓝").performClick()
        // the preview's sample rows stand one under the other
        assertTrue(rule.onNodeWithText("工资").fetchSemanticsNode().boundsInRoot.top >= rule.onNodeWithText("餐饮").fetchSemanticsNode().boundsInRoot.bottom)
        rule.onNodeWithText("确认使用配色").performClick()
        rule.onNodeWithText("图案").performClick()
        rule.onNodeWithText("波纹").performClick()
        rule.onNodeWithText("确认使用图案").performClick()
        rule.onNodeWithText("当前：湖蓝 · 波纹").assertExists()
        // A new AppStore reads from storage, so this proves the choice persisted and was not just
        // held in memory.
        AppStore(app).let { assertEquals("lake" to "wave", it.themeKey to it.patternKey) }
    }

    /**
     * The night qualifier makes the system dark, so with follow-system on, the bars start in their
     * dark appearance.
     */
    @Config(qualifiers = "night")
    @Test fun followSystemDarkPicksTheDarkPalette() {
        rule.waitForIdle()
        assertFalse(lightBars())
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("设置").performScrollTo().performClick()
        // Picks the toggle by its position, so a switch added above it on the settings page would
        // change which one this taps.
        rule.onAllNodes(isToggleable())[2].performScrollTo().performClick()   // 跟随系统深色模式 off
        rule.waitForIdle()
        assertTrue(lightBars())
    }

    @Test fun backTwiceOnHomeExits() {
        // The first back press on home only shows the toast and leaves the activity running. A
        // second press straight after finishes it.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(rule.activity.isFinishing)
        rule.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(rule.activity.isFinishing)
    }
}
