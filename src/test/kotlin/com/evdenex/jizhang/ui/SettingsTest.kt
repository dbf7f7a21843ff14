/*
 * Composes the settings screens directly and checks that their changes persist, by building a
 * second AppStore on the same application and reading values back from it. Clearing a month is
 * guarded by a password that the sheet first asks the user to set. A crash is written through
 * CrashGuard, shown once as a full-screen report, and then read and cleared through the settings
 * log.
 */
package com.evdenex.jizhang.ui

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.crash.CrashGuard
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.Sfx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** 设置: switches, month start day, clear data behind the password, crash screen and log. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val store = AppStore(app)

    private fun show(content: @Composable () -> Unit) = rule.setContent { JzTheme(skin = store.skin, dark = false) { content() } }

    @Test fun switchesDefaultTypeAndMonthStartDayPersistAndTakeEffect() {
        // Each of these three switches is flipped exactly once below, so every one should read
        // back negated.
        val before = listOf(store.photoEnabled, store.sfxEnabled, store.followSystemDark)
        show { SettingsScreen(store, onBack = {}) }
        // 拍照存凭证, 音效, 跟随系统深色模式
        rule.onAllNodes(isToggleable()).apply { (0..2).forEach { get(it).performScrollTo().performClick() } }
        rule.onNodeWithText("默认记账类型").performClick()
        rule.onNodeWithText("收入").performClick()
        rule.onNodeWithText("每月起始日").performClick()
        rule.onNodeWithText("10").performClick()
        rule.onNodeWithText("10 号", substring = true).assertExists()
        // The sound switch also reaches the global Sfx flag, not only the stored setting.
        assertFalse(Sfx.enabled)
        // A fresh store can only see what the first one wrote to storage.
        val again = AppStore(app)
        // Expected: the three negated switches, then type 1 from picking 收入, then start day 10.
        assertEquals(before.map { !it } + listOf(1, 10),
            listOf(again.photoEnabled, again.sfxEnabled, again.followSystemDark, again.defaultTxType, again.monthStartDay))
    }

    @Test fun clearingAMonthNeedsTheRightPasswordAndRemovesOnlyThatMonth() {
        val cat = store.dao.categories(TxType.EXPENSE).first().id
        // One entry in April and two in May 2026.
        listOf(LocalDate.of(2026, 4, 3), LocalDate.of(2026, 5, 3), LocalDate.of(2026, 5, 20)).forEach {
            store.dao.insertTx(Tx(0, TxType.EXPENSE, 500, cat, "", it.toEpochDay(), emptyList(), 0))
        }
        show { ClearDataSheet(store) {} }
        // No password yet: the button sends the user to set one.
        rule.onNodeWithText("还没有设置清除密码").assertExists()
        // onLast picks the button, because other text on the sheet also reads 清除数据.
        rule.onAllNodesWithText("清除数据").onLast().performClick()
        rule.onNodeWithText("设置清除密码").assertExists()
        // The new password is entered twice, in the first two text fields.
        rule.onAllNodes(hasSetTextAction()).apply { get(0).performTextInput("1234"); get(1).performTextInput("1234") }
        rule.onNodeWithText("保存").performClick()
        // The newest month (2026-05, 2 entries) is selected. A wrong password removes nothing.
        rule.onNode(hasSetTextAction()).performTextInput("0000")
        // With the wrong password, all 3 rows must survive.
        rule.onAllNodesWithText("清除数据").onLast().performClick()
        rule.onNodeWithText("密码不对").assertExists()
        assertEquals(3, store.dao.totalCount())
        rule.onNode(hasSetTextAction()).performTextReplacement("1234")
        rule.onAllNodesWithText("清除数据").onLast().performClick()
        // The right password removes May's 2 rows, and only April's remains.
        rule.onNodeWithText("已清除 2 条记录").assertExists()
        assertEquals(listOf(LocalDate.of(2026, 4, 3).toEpochDay()), store.dao.allTxs().map { it.dateEpochDay })
    }

    @Test fun crashReportShowsOnceAndSettingsShowsAndClearsTheLog() {
        // Writes a crash report for the current thread, which pendingReport then returns.
        CrashGuard.writeCrash(app, Thread.currentThread(), IllegalStateException("账本坏了"))
        // As Root does it: the pending report fills the screen until it is closed.
        val report = mutableStateOf(CrashGuard.pendingReport(app))
        show { report.value.let { if (it != null) CrashScreen(it, CrashDismiss(app, it, report)) else SettingsScreen(store, {}) } }
        rule.onNodeWithText("账本坏了", substring = true).assertExists()
        rule.onNodeWithText("关闭").performClick()
        // Closing the report removes it from CrashGuard, so it is shown only once.
        assertNull(CrashGuard.pendingReport(app))
        rule.onNodeWithText("崩溃日志").performScrollTo().performClick()
        rule.onNodeWithText("账本坏了", substring = true).assertExists()
        rule.onNodeWithText("清空日志").performClick()
        // 清空 confirms the clear. The log then reads back as empty.
        rule.onNodeWithText("清空").performClick()
        rule.onNodeWithText("账本坏了", substring = true).assertDoesNotExist()
        assertEquals("", CrashGuard.displayLog(app))
    }
}
