/*
 * Tests the category and tag management screens inside JzTheme on a phone-sized screen against a
 * real AppStore. A mutableStateOf page swaps between screens within one composition, which lets a
 * test check that a change shows on another screen. tap() always hits the last clickable match and
 * waits for idle, and field() is the last editable text.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CategoriesTest {
    @get:Rule val rule = createComposeRule()
    private val store = AppStore(ApplicationProvider.getApplicationContext())
    private val add = "\uEA13"   // the ＋ icon in the header

    /**
     * When the same text appears both on the page and in an open sheet, the last match is the one
     * tapped.
     */
    private fun tap(vararg texts: String) = texts.forEach { t ->
        rule.onAllNodes(hasText(t) and hasClickAction()).onLast().performClick()
        rule.waitForIdle()
    }
    /**
     * Targets the most recently composed text field, the one in the open sheet.
     */
    private fun field() = rule.onAllNodes(hasSetTextAction()).onLast()
    /**
     * Type 0 is expense and 1 is income, as the tests use them.
     */
    private fun names(type: Int) = store.dao.categories(type).map { it.name }

    @Test fun addRenameAndDeleteCategory() {
        val page = mutableStateOf("cats")
        rule.setContent {
            JzTheme(skin = store.skin, dark = false) {
                if (page.value == "cats") CategoriesScreen(store) {} else RecordSheet(store, {}) { _, _ -> }
            }
        }
        // Saving with an empty name shows only a toast.
        tap(add, "保存")
        assertEquals("请输入分类名称", ShadowToast.getTextOfLatestToast())
        field().performTextInput("12345678")
        // The name is capped at eight characters, so the ninth is dropped.
        field().performTextInput("9")
        field().assert(hasText("12345678"))
        field().performTextReplacement("稿费")
        // Switches the new category to income before saving.
        tap("收入", "保存")
        assertTrue("稿费" in names(1))
        page.value = "record"
        // The record sheet's income tab must offer the new category.
        tap("收入")
        rule.onNode(hasText("稿费") and hasClickAction()).assertExists()
        page.value = "cats"
        rule.waitForIdle()
        // Scrolls the list until the category is composed, so it can be tapped.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("稿费"))
        tap("稿费")
        field().performTextReplacement("稿酬")
        tap("保存")
        val cat = store.dao.categories(1).single { it.name == "稿酬" }
        // An income entry inserted straight through the Dao.
        val txId = store.dao.insertTx(Tx(0, 1, 500, cat.id, "", 1, emptyList(), 0))
        // bump makes the screen re-read, so the delete prompt sees the entry just inserted.
        store.bump()
        tap("稿酬", "删除")
        // The confirmation names the count of 1 and says the entries will move to 其他.
        rule.onNode(hasText("「稿酬」下有 1 条记录，删除后这些记录将移到「其他」。")).assertExists()
        tap("删除")
        assertTrue("稿酬" !in names(1))
        // The entry now points at the income 其他 category.
        assertEquals(store.dao.otherCategoryId(1), store.dao.txById(txId)!!.categoryId)
    }

    /**
     * Long-pressing the first row and moving it down four times by 0.45 of its height (1.8 rows)
     * drops it after the third row.
     */
    @Test fun dragReordersAndPersists() {
        rule.setContent { JzTheme(skin = store.skin, dark = false) { CategoriesScreen(store) {} } }
        val before = names(0)
        val row = rule.onNode(hasText(before[0]) and hasClickAction())
        val h = row.fetchSemanticsNode().size.height.toFloat()
        row.performTouchInput {
            down(center)
            // Waits past the long-press timeout so the drag starts rather than a scroll.
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(4) { moveBy(Offset(0f, h * 0.45f)) }
            up()
        }
        rule.waitForIdle()
        // Rows 2 and 3 move up and row 1 follows them. The rest keep their order, and the order is
        // read from the database.
        assertEquals(listOf(before[1], before[2], before[0]) + before.drop(3), names(0))
    }

    @Test fun tagsManagedAndMadeFromPicker() {
        val page = mutableStateOf("cats")
        rule.setContent {
            JzTheme(skin = store.skin, dark = false) {
                // The picker starts with nothing selected. Its dismiss callback sets an empty
                // page, which removes it from the composition.
                if (page.value == "cats") CategoriesScreen(store) {} else if (page.value == "picker") TagPickerSheet(store, emptySet(), {}, { page.value = "" })
            }
        }
        tap("标签", add)
        field().performTextInput("旅行")
        tap("保存")
        // A new tag shows 0 笔 because no entry uses it.
        rule.onNode(hasText("0 笔")).assertExists()
        tap("旅行")
        field().performTextReplacement("旅游")
        tap("确定")
        assertEquals(listOf("旅游"), store.dao.tags().map { it.name })
        // The second 删除 confirms the deletion.
        tap("旅游", "删除", "删除")
        assertTrue(store.dao.tags().isEmpty())
        page.value = "picker"
        tap("新建标签")
        field().performTextInput("出差")
        tap("保存")
        rule.onNode(hasText("出差") and hasClickAction()).assertExists()
        // with the new-tag sheet closed, a tap on the scrim (what it calls) closes the picker
        SheetOverlayState.dismiss!!()
        rule.onNodeWithText("选择标签").assertDoesNotExist()
    }
}
