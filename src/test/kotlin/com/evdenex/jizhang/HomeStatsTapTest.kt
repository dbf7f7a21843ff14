/*
 * Drives MainActivity under Robolectric on a 360×800dp screen and checks what the user sees and
 * where taps land. Each test first writes entries or settings through its own AppStore, then calls
 * start(), so the data is in place before the first frame. Nodes are found by their visible text,
 * and their boxes are compared in root coordinates. fab() turns the 记 glyph's centre into a Rect,
 * which Compose builds as the square around a 28dp radius, so the overlap checks test against that
 * square.
 */
package com.evdenex.jizhang

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.ui.addEntry
import com.evdenex.jizhang.ui.heroPaletteOf
import com.evdenex.jizhang.ui.skinOf
import com.evdenex.jizhang.util.Granularity
import com.evdenex.jizhang.util.Stats
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.YearMonth
import kotlin.math.abs

/** 明细 and 统计 through MainActivity at a phone's size, looked at and tapped where things show. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HomeStatsTapTest {
    /**
     * An empty compose rule starts no activity of its own. It attaches to whatever start()
     * launches, which lets each test seed data before the UI exists.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val store = AppStore(ApplicationProvider.getApplicationContext<Application>())

    /**
     * The scenario is returned so a test can reach the activity. waitForIdle lets the first
     * composition settle before any node is looked up.
     */
    private fun start() = ActivityScenario.launch(MainActivity::class.java).also { rule.waitForIdle() }
    /**
     * fetchSemanticsNode fails unless exactly one node matches, so callers pass only text that is
     * on screen once.
     */
    private fun bounds(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot
    /** The 记 FAB's 56dp circle around its glyph. */
    private fun fab() = Rect(bounds("记").center, with(rule.density) { 28.dp.toPx() })

    /**
     * The undo button is hit at its own centre through the root, not with performClick. The touch
     * then goes to whatever is drawn on top at that spot, so a covering FAB would swallow it.
     */
    @Test fun aTapOnUndoWhereItShowsBringsTheEntryBack() {
        store.addEntry("餐饮", 1250, "午饭")
        start()
        // Swiping the row left reveals its 删除 action.
        rule.onNodeWithText("餐饮").performTouchInput { swipeLeft() }
        rule.onNodeWithText("删除").performClick()
        val undo = bounds("撤销")
        // Both boxes are in root coordinates, so this asserts that the FAB's square does not
        // intersect the undo label.
        assertFalse(fab().overlaps(undo))
        rule.onRoot().performTouchInput { click(undo.center) }
        // The note text is back only if the undo restored the entry.
        rule.onNodeWithText("午饭").assertExists()
    }

    /**
     * NATIVE mode makes Robolectric really rasterize the views, which is what lets the test read
     * pixel colours.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun homeHeaderIsDrawnInTheChosenSkin() {
        // The skin is set before launch, so the header's first frame is already drawn in it.
        store.setSkin("lake")
        val scenario = start()
        // Window bounds are used because the pixel is read from the decor view's bitmap, which is
        // laid out in window coordinates.
        val label = rule.onNodeWithText("支出").fetchSemanticsNode().boundsInWindow
        // The sample point is 8dp up and to the left of the label, so it falls on the header
        // background rather than on the glyphs.
        val gap = with(rule.density) { 8.dp.toPx() }
        var px = Color.Unspecified
        scenario.onActivity { a ->
            val v = a.window.decorView
            // Draws the whole window into an ARGB bitmap, the same pixels the user would see.
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
            px = Color(bmp.getPixel((label.left - gap).toInt(), (label.top - gap).toInt()))
        }
        // The expected colour comes from the same palette functions the UI calls, so it follows
        // any change to the lake skin. Each channel may differ by under 0.2 on the 0 to 1 scale
        // (about 51 of 255) to allow for the glow.
        val top = heroPaletteOf(skinOf("lake"), false).top
        // the gradient's top-left, under a faint glow
        assertTrue("$px", listOf(px.red - top.red, px.green - top.green, px.blue - top.blue).all { abs(it) < 0.2f })
    }

    /**
     * Puts one entry twelve months back. The test jumps to that month, then seven months forward
     * into a month with no entries, and expects the older entry to be loaded again.
     */
    @Test fun olderMonthsLoadAfterAJumpToAnEmptyMonth() {
        val old = YearMonth.now().minusMonths(12)
        store.addEntry("餐饮", 1250, "午饭", old.atDay(1))
        start()
        // Tracks the month in the title, because the month picker is opened by tapping the exact
        // text Stats.title gives for that month.
        var shown = YearMonth.now()
        fun jump(to: YearMonth) {
            rule.onNodeWithText(Stats.title(Granularity.MONTH, shown.atDay(1))).performClick()
            rule.onNodeWithText("${to.year}").performClick()
            rule.onNodeWithText("${to.monthValue}月").performClick()
            shown = to
        }
        // With the current month M, the first jump lands on M−12, which holds the entry. The
        // second lands on M−5, which is empty.
        jump(old)
        jump(old.plusMonths(7))
        // assertExists needs the node only in the tree, not scrolled into view.
        rule.onNodeWithText("午饭").assertExists()
    }

    /**
     * Fills the stats page with eight categories plus one tagged entry, so the list scrolls, and
     * expects the #外卖 tag row at its end.
     */
    @Test fun theLastStatsRowClearsTheFabAtTheEnd() {
        val names = listOf("餐饮", "蔬菜", "水果", "零食", "住房", "汽车", "燃气", "通讯")
        // Each category gets a different amount (1000, 1001, … by index), so the totals never tie.
        names.forEachIndexed { i, n -> store.addEntry(n, 1000L + i) }
        // The id returned by addEntry is what links the new tag to that entry.
        store.dao.setTxTags(store.addEntry("购物", 500), listOf(store.dao.addTag("外卖", "#8A919E")))
        start()
        rule.onNodeWithText("统计").performClick()
        // Matches only the vertically scrollable node that contains the tag row. Four upward
        // swipes carry it to the bottom.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange) and hasAnyDescendant(hasText("#外卖"))).performTouchInput { repeat(4) { swipeUp() } }
        // Once the list is at its end, the last row must sit clear of the FAB's square.
        assertFalse(fab().overlaps(bounds("#外卖")))
    }
}
