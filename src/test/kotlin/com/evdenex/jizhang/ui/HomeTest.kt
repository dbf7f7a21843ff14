/*
 * Drives the home list against a real AppStore under Robolectric: entries are seeded through
 * addEntry, HomeScreen is composed once through home(), and checks read both the rendered text and
 * the rows in store.dao. A UI action therefore has to reach the store before the dao is read.
 * Amounts are in cents, and type = 1 marks income.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.Dates
import com.evdenex.jizhang.util.MonthPeriod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** Home list (明细), driven on a real AppStore. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val rule = createComposeRule()
    private val store = AppStore(ApplicationProvider.getApplicationContext())
    /**
     * Read once per test instance, so the day headers and the period check all compare against the
     * same date.
     */
    private val today = LocalDate.now()

    private fun home() = rule.setContent { JzTheme(skin = store.skin, dark = false) { HomeScreen(store, {}, {}) } }

    @Test fun monthShowsDayGroupsWithTotals() {
        val yesterday = today.minusDays(1)
        // 1250 cents shows as ¥12.50 and 10000 as ¥100.00. The 800-cent entry goes on yesterday so
        // that a second day group appears.
        store.addEntry("餐饮", 1250); store.addEntry("工资", 10000, type = 1); store.addEntry("交通", 800, day = yesterday)
        home()
        rule.onNodeWithText(Dates.groupHeaderCn(today)).assertExists()
        rule.onNodeWithText("支出 ¥12.50 · 收入 ¥100.00").assertExists()
        rule.onNodeWithText(Dates.groupHeaderCn(yesterday)).assertExists()
        rule.onNodeWithText("支出 ¥8.00").assertExists()
        // the header counts this period only
        val same = MonthPeriod.keyOf(yesterday) == MonthPeriod.keyOf(today)
        // When both days share a period, the expense total is 1250 + 800 = 2050 cents, shown as
        // ¥20.50. When today opens a new period, yesterday's entry drops out and only ¥12.50
        // remains.
        rule.onNodeWithText(if (same) "¥20.50" else "¥12.50").assertExists()
        rule.onNodeWithText("¥100.00").assertExists()
    }

    @Test fun swipeDeleteUndoAndCommit() {
        store.addEntry("餐饮", 1250, "午饭")
        home()
        // Swiping left shows the 删除 action. Once it is clicked, the row's note must vanish at
        // once.
        fun swipeDelete() {
            rule.onNodeWithText("餐饮").performTouchInput { swipeLeft() }
            rule.onNodeWithText("删除").performClick()
            rule.onNodeWithText("午饭").assertDoesNotExist()
        }
        swipeDelete()
        // The delete reaches the database immediately, so 撤销 has to put the row back rather than
        // cancel a pending removal.
        assertEquals(0, store.dao.allTxs().size)
        rule.onNodeWithText("撤销").performClick()
        rule.onNodeWithText("午饭").assertExists()
        // The restored row keeps its note, not just its amount.
        assertEquals("午饭", store.dao.allTxs().single().note)
        // no undo: the snackbar times out and the delete is final
        swipeDelete()
        // Advancing the composition clock by 10 s lets the undo snackbar expire without real
        // waiting. undoDelete then returns false because nothing is left to restore.
        rule.mainClock.advanceTimeBy(10_000)
        rule.waitForIdle()
        assertFalse(store.undoDelete())
        rule.onNodeWithText("午饭").assertDoesNotExist()
        assertEquals(0, store.dao.allTxs().size)
    }

    @Test fun selectTwoRowsAndChangeCategory() {
        val a = store.addEntry("餐饮", 1250); val b = store.addEntry("交通", 800); val keep = store.addEntry("日用", 300)
        home()
        // A long press enters selection mode, and the plain click that follows adds a second row.
        rule.onNodeWithText("餐饮").performTouchInput { longClick() }
        rule.onNodeWithText("交通").performClick()
        rule.onNodeWithText("已选 2 笔").assertExists()
        rule.onNodeWithText("改分类").performClick()
        rule.onNodeWithText("购物").performClick()
        rule.onNodeWithText("已选 2 笔").assertDoesNotExist()
        // Only the two selected rows move to 购物. The unselected one keeps 日用.
        assertEquals(listOf(store.categoryId("购物"), store.categoryId("购物"), store.categoryId("日用")), listOf(a, b, keep).map { store.dao.txById(it)!!.categoryId })
    }

    @Test fun inlineNoteAndAmountEditsAreSaved() {
        val id = store.addEntry("餐饮", 1250, "午饭")
        home()
        rule.onNodeWithText("午饭").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("晚饭")
        // The IME action commits the note, which is then checked both on screen and in the store.
        rule.onNode(hasSetTextAction()).performImeAction()
        rule.onNodeWithText("晚饭").assertExists()
        assertEquals("晚饭", store.dao.txById(id)!!.note)
        rule.onNodeWithText("-12.50").performClick()
        rule.onNodeWithText("⌫").performTouchInput { longClick() }   // clears the seeded 12.50
        // After the clear, 4 then 2 gives 42, stored as 4200 cents and shown with a minus sign as
        // an expense.
        rule.onNodeWithText("4").performClick(); rule.onNodeWithText("2").performClick()
        rule.onNodeWithText("完成").performClick()
        assertEquals(4200L, store.dao.txById(id)!!.amountCents)
        rule.onNodeWithText("-42.00").assertExists()
    }
}
