/*
 * Drives the record flow in three parts: the category grid, the AmountSheet keypad, and the
 * transaction detail screen with editing, photo attachment and deletion. A nullable SheetReq state
 * opens and closes the amount sheet, and every closing callback resets it to null. Key presses go
 * through tap, which waits for idle after each press so the next lookup sees the updated keypad.
 * The gallery pick is answered by a registry that returns a PNG written to the cache dir.
 */
package com.evdenex.jizhang.ui

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.ImageStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.Dates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * A fixed screen size gives the keypad and sheets the same layout on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class RecordTest {
    @get:Rule val rule = createComposeRule()
    private val store = AppStore(ApplicationProvider.getApplicationContext())

    /** Clicks the key (or button) labelled [k]; the expression line may show the same text. */
    private fun tap(vararg keys: String) = keys.forEach { k ->
        rule.onAllNodes(hasText(k) and hasClickAction()).onLast().performClick()
        // Lets recomposition finish, so the next key is looked up against the updated expression.
        rule.waitForIdle()
    }

    @Test fun keypadRecordsTodayAndRefusesZero() {
        // SheetCategorySelected fills this state when a category is picked. The AmountSheet is
        // shown only while it is non-null.
        val sheet = mutableStateOf<SheetReq?>(null)
        rule.setContent {
            JzTheme(skin = store.skin, dark = false) {
                // As Root wires them: the category grid, then the amount sheet over it.
                RecordSheet(store, {}, SheetCategorySelected(sheet))
                sheet.value?.let { r -> AmountSheet(store, r.editing, r.type, r.categoryId, { sheet.value = null }, { sheet.value = null }, { sheet.value = null }) }
            }
        }
        val today = Dates.todayEpochDay()
        // 12 ＋ 3.5 evaluates to 15.5 and is stored as 1550 cents.
        tap("餐饮", "1", "2", "＋", "3", ".", "5", "完成")
        // 20 － 5 evaluates to 15 and is stored as 1500 cents.
        tap("餐饮", "2", "0", "－", "5", "完成")
        // Sorting and then reversing gives descending order, [1550, 1500], whatever the insert
        // order.
        assertEquals(listOf(1550L, 1500L), store.dao.txsInRange(today, today).map { it.amountCents }.sorted().reversed())
        // 5 － 5 evaluates to zero. It is refused with a toast, and the day still has 2 rows.
        tap("餐饮", "5", "－", "5", "完成")
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast())
        assertEquals(2, store.dao.txsInRange(today, today).size)
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes photos as a device does
    @Test fun detailEditsAttachesPhotoAndDeletes() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        store.updatePhotoEnabled(true)
        val src = File(ctx.cacheDir, "pick.png").apply {
            // A 40×30 PNG written to the cache dir is what the gallery hands back.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The gallery result is fed through the activity result registry.
        val owner = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    // Answers with a list of one Uri, the form a multiple-item pick returns.
                    dispatchResult(code, listOf(Uri.fromFile(src)))
                }
            }
        }
        val food = store.dao.categories(0).first()
        // Type 0 is the same type the category list above was fetched with.
        val id = store.dao.insertTx(Tx(0, 0, 1550, food.id, "午饭", Dates.todayEpochDay(), emptyList(), 0))
        var sheet by mutableStateOf<SheetReq?>(null)
        var deleted = false
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) {
                JzTheme(skin = store.skin, dark = false) {
                    // The edit callback opens the AmountSheet prefilled from the entry. The delete
                    // callback records that the screen asked to close.
                    TxDetailScreen(store, store.dao.txById(id)!!, {}, { t -> sheet = SheetReq(t, t.type, t.categoryId) }, { deleted = true })
                    sheet?.let { r -> AmountSheet(store, r.editing, r.type, r.categoryId, { sheet = null }, { sheet = null }, { sheet = null }) }
                }
            }
        }
        tap("编辑")
        // The long press on ⌫ clears the prefilled 15.50, so the 8 typed next becomes 800 cents.
        rule.onAllNodes(hasText("⌫") and hasClickAction()).onLast().performTouchInput { longClick() }
        // 从相册选择 launches the registry, which answers at once with the PNG, before 完成 saves the
        // edit.
        tap("8", "＋图片", "从相册选择", "完成")
        val edited = store.dao.txById(id)!!
        assertEquals(800L, edited.amountCents)
        // The stored entry must list exactly one image, and the file must exist in ImageStore.
        val photo = ImageStore.file(ctx, edited.images.single())
        assertTrue(photo.exists())
        // The thumbnail decodes: the placeholder's glyph goes, the 凭证 row's icon stays.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(60997.toChar().toString())).fetchSemanticsNodes().size == 1 }
        // The second 删除 is matched as the last clickable node with that text, and it confirms the
        // delete.
        tap("删除", "删除")
        assertTrue(deleted)
        assertNull(store.dao.txById(id))
        // Deleting the entry also removes its image file.
        assertFalse(photo.exists())
    }
}
