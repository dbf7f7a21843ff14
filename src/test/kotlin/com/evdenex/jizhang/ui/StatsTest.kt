/*
 * Checks the stats tab and the per-category stats against entries added today and some days back.
 * Expected titles, period boundaries and totals are derived with Stats and MonthPeriod for today,
 * so the assertions hold on any run date. The last test sets month start day 10 and checks that an
 * entry on the 9th falls into the previous period.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.Granularity
import com.evdenex.jizhang.util.Money
import com.evdenex.jizhang.util.MonthPeriod
import com.evdenex.jizhang.util.Stats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** Stats tab and per-category stats, driven on a real AppStore. */
@RunWith(RobolectricTestRunner::class)
class StatsTest {
    @get:Rule val rule = createComposeRule()
    private val store = AppStore(ApplicationProvider.getApplicationContext())
    private val today = LocalDate.now()
    /**
     * The y position in the root, used to compare the vertical order of ranked rows.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test fun rankingPeriodsAndCategoryTap() {
        // Today's expenses are 1000 + 3000 = 4000 cents, shown as ¥40.00. The income of 10000
        // cents is ¥100.00.
        store.addEntry("交通", 1000); store.addEntry("餐饮", 3000); store.addEntry("工资", 10000, type = 1)
        val old = today.minusDays(8)
        // Eight days back, this entry counts only in periods whose range starts on or before it.
        store.addEntry("餐饮", 500, day = old)
        var got: List<Any>? = null
        rule.setContent { JzTheme(skin = store.skin, dark = false) { StatsScreen(store) { id, type, g, anchor -> got = listOf(id, type, g, anchor) } } }
        // With the older entry in range, expenses are 4500 cents (¥45.00), otherwise 4000.
        fun expense(g: Granularity) = if (Stats.range(g, today).let { old >= it.first }) "¥45.00" else "¥40.00"
        rule.onNodeWithText(Stats.title(Granularity.MONTH, today)).assertExists()
        rule.onNodeWithText(expense(Granularity.MONTH)).assertExists()
        rule.onNodeWithText("¥100.00").assertExists()
        // 餐饮 has the larger total, so it must be ranked above 交通.
        assertTrue(top("餐饮") < top("交通"))
        // 餐饮's share is 3500/4500 = 77.8% with the older entry, or 3000/4000 = 75.0% without it.
        rule.onNodeWithText(if (expense(Granularity.MONTH) == "¥45.00") "77.8%" else "75.0%").assertExists()
        rule.onNodeWithText("餐饮").performScrollTo().performClick()
        // The tap reports the category id, type 0, the current granularity, and today as the
        // anchor.
        assertEquals(listOf(store.categoryId("餐饮"), 0, Granularity.MONTH, today), got)
        for ((tab, g) in listOf("周" to Granularity.WEEK, "年" to Granularity.YEAR)) {
            rule.onNodeWithText(tab).performClick()
            rule.onNodeWithText(Stats.title(g, today)).assertExists()
            rule.onNodeWithText(expense(g)).assertExists()
        }
    }

    @Test fun categoryStatsShareAverageAndRowOpensEntry() {
        store.addEntry("餐饮", 3000, "午饭"); store.addEntry("交通", 1000)
        var opened: Tx? = null
        rule.setContent {
            JzTheme(skin = store.skin, dark = false) {
                CategoryStatsScreen(store, store.categoryId("餐饮"), 0, Granularity.MONTH, today, {}, { opened = it })
            }
        }
        // The daily average divides the category total by the day of the month. On the 4th, for
        // example, 3000 / 4 = 750 cents.
        val avg = Math.round(3000.0 / today.dayOfMonth)
        // 餐饮's 3000 cents out of 4000 cents of expenses is 75.0%.
        rule.onNodeWithText("占本期总支出 75.0% · 日均 ¥${Money.format(avg)}", substring = true).assertExists()
        rule.onNodeWithText("午饭").performScrollTo().performClick()
        assertEquals("午饭", opened?.note)
        for ((tab, g) in listOf("周" to Granularity.WEEK, "年" to Granularity.YEAR)) {
            rule.onNodeWithText(tab).performClick()
            rule.onNodeWithText(Stats.title(g, today)).assertExists()
        }
    }

    @Test fun monthStartDayMovesTheNinthToThePreviousPeriod() {
        store.updateMonthStartDay(10)
        // Start of the period containing today when months begin on the 10th.
        val start = MonthPeriod.range(MonthPeriod.keyOf(today, 10), 10).first   // a 10th
        // 1000 cents on the 10th, inside the period. 2000 cents on the 9th, in the previous one.
        store.addEntry("餐饮", 1000, day = start); store.addEntry("餐饮", 2000, day = start.minusDays(1))
        rule.setContent { JzTheme(skin = store.skin, dark = false) { StatsScreen(store) } }
        rule.onNodeWithText(Stats.title(Granularity.MONTH, today, 10)).assertExists()
        // Balance is income minus expenses: 0 − 1000 cents, shown as ¥-10.00.
        rule.onNodeWithText("¥-10.00").assertExists()   // 结余: only the 10th's entry
        // Both entries together would total 3000 cents, which must not appear.
        rule.onNodeWithText("¥30.00").assertDoesNotExist()
    }
}
