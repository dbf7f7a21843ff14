/*
 * Runs the scheduled-entry editor and list inside one composition, switched by the editing and
 * editId states, and checks the entries SchedEngine writes into the store. A monthly plan starting
 * two months back makes its catch-up entries when it is saved. Later calls to SchedEngine.catchUp
 * with future dates move time forward without waiting. The first-date button is matched by a label
 * formatted in US English.
 */
package com.evdenex.jizhang.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.SchedEngine
import com.evdenex.jizhang.data.TxType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** 定时记账: list and editor, switched between as Root does it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduledScreenTest {
    @get:Rule val rule = createComposeRule()
    private val store = AppStore(ApplicationProvider.getApplicationContext<Application>())
    /**
     * The test starts in the editor with a null id, which means a new plan.
     */
    private var editing by mutableStateOf(true)
    private var editId by mutableStateOf<Long?>(null)

    /**
     * (day, cents) pairs in date order, compared against the expected list.
     */
    private fun amounts() = store.dao.allTxs().sortedBy { it.dateEpochDay }.map { it.dateEpochDay to it.amountCents }

    @Test fun monthlyPlanCatchesUpShowsNextRunPausesEditsLaterEntriesAndDeletes() {
        val today = LocalDate.now()
        val first = today.minusMonths(2).withDayOfMonth(1)
        val cat = store.dao.categories(TxType.EXPENSE).first()
        rule.setContent {
            JzTheme(skin = store.skin, dark = false) {
                // Closing the editor shows the list. The list's callbacks reopen the editor either
                // for a new plan (null) or for the tapped plan's id.
                if (editing) ScheduledEditScreen(store, editId) { editing = false }
                else ScheduledListScreen(store, {}, { editId = null; editing = true }, { editId = it; editing = true })
            }
        }
        // New plan: category, amount, a first date two months back, monthly (the default).
        rule.onNodeWithText("记账类别").performClick()
        rule.onNodeWithText(cat.name).performClick()
        // The first text field is the amount. "30" is stored as 3000 cents.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("30")
        rule.onNodeWithText("首次记账日期").performClick()
        // Two steps back reach the month of first, the 1st of the month two months ago.
        repeat(2) { rule.onNodeWithContentDescription("Change to previous month").performClick() }
        rule.onNodeWithText(first.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US))).performClick()
        rule.onNodeWithText("确定").performClick()
        rule.onNodeWithText("保存").performClick()
        // Saving catches up the 1st of each month from two months back through this month: three
        // entries of 3000 cents.
        val made = (0L..2L).map { first.plusMonths(it).toEpochDay() to 3000L }
        assertEquals(made, amounts())
        // The next run is three months after first, written relative to today.
        rule.onNodeWithText("下次生成 ${runText(first.plusMonths(3), today)}").assertExists()

        // A new amount applies to entries made later only.
        rule.onNodeWithText(cat.name).performClick()
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("45")
        rule.onNodeWithText("保存").performClick()
        // Catching up as of the following month adds one entry at the new 4500 cents and leaves
        // the earlier three at 3000.
        SchedEngine.catchUp(store.dao, first.plusMonths(3))
        assertEquals(made + (first.plusMonths(3).toEpochDay() to 4500L), amounts())

        // Switched off, nothing more is made; deleted, the entries made stay.
        rule.onNode(isToggleable()).performClick()
        // catchUp returns how many entries it made, and a paused plan makes none even six months
        // on.
        assertEquals(0, SchedEngine.catchUp(store.dao, first.plusMonths(6)))
        rule.onNodeWithText(cat.name).performClick()
        rule.onNodeWithText("删除这条定时记账").performClick()
        rule.onNodeWithText("删除").performClick()
        assertEquals(emptyList<Any>(), store.dao.schedules())
        // The three catch-up entries plus the one made at 4500 stay after the plan is deleted.
        assertEquals(4, amounts().size)
    }
}
