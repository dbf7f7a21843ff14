/*
 * Types into SearchScreen over a real store and checks the hit count, the 支出 and 收入 tabs, opening
 * a result, and the recording of recent searches. After each text change the test clock is
 * advanced 300 ms before results are checked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** Search, driven on a real AppStore. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val rule = createComposeRule()
    private val store = AppStore(ApplicationProvider.getApplicationContext())

    @Test fun searchByNoteTabsRecentAndEmptyQuery() {
        store.addEntry("餐饮", 1250, "公司午饭"); store.addEntry("工资", 5000, "午饭补贴", type = 1); store.addEntry("交通", 800, "地铁")
        var opened: Tx? = null
        rule.setContent { JzTheme(skin = store.skin, dark = false) { SearchScreen(store, {}, { opened = it }) } }
        // With no query, no hit line is shown.
        rule.onNodeWithText("命中", substring = true).assertDoesNotExist()
        rule.onNode(hasSetTextAction()).performTextInput("午饭")
        rule.mainClock.advanceTimeBy(300)
        // 午饭 matches two notes, one expense and one income. 地铁 does not match.
        rule.onNodeWithText("命中 2 条", substring = true).assertExists()
        rule.onNodeWithText("地铁").assertDoesNotExist()
        // The 支出 tab leaves only the expense hit, and 收入 below leaves only the income one.
        rule.onNodeWithText("支出").performClick()
        rule.onNodeWithText("午饭补贴").assertDoesNotExist()
        rule.onNodeWithText("收入").performClick()
        rule.onNodeWithText("公司午饭").assertDoesNotExist()
        rule.onNodeWithText("午饭补贴").performClick()
        assertEquals("午饭补贴", opened?.note)
        // Opening a result records the query typed, not the note of the row opened.
        assertEquals(listOf("午饭"), store.recentSearches())
        // an empty query shows the recent searches, no results list
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.mainClock.advanceTimeBy(300)
        rule.onNodeWithText("命中", substring = true).assertDoesNotExist()
        rule.onNodeWithText("最近搜索").assertExists()
        // Clearing the query hides the results, although the row is still in the store.
        rule.onNodeWithText("午饭补贴").assertDoesNotExist()
    }
}
