/*
 * Composes 我的 together with its help and privacy pages, switched through the page state, and
 * checks counts, outgoing intents, backup export and sharing, and restore. File picking goes
 * through an ActivityResultRegistry that answers every launch with picked. The exported CSV is
 * then fed back through a registered content-resolver stream. Restore results are awaited with
 * shows() before anything is asserted.
 */
package com.evdenex.jizhang.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.FileProvider
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.ImageStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.TxType
import org.junit.Assert.assertArrayEquals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

/** 我的: header counts, contact mail, help and privacy, backup export / share / import. */
@RunWith(RobolectricTestRunner::class)
class MineScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app get() = rule.activity.application
    /**
     * Lazy because the activity, and so its application, is only available after the rule has
     * launched it, not while the test object is being built.
     */
    private val store by lazy { AppStore(app) }
    /** What the file picker hands back: the registry answers every launch with it. */
    private var picked: Uri? = null
    private val picker = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                // The result is handed back unchanged for whatever contract is launched, so every
                // launch in these tests receives picked.
                dispatchResult(requestCode, picked)
            }
        }
    }

    /**
     * Compose state, so assigning page from the test body recomposes the current content without a
     * new setContent.
     */
    private var page by mutableStateOf("mine")

    private fun show() = rule.setContent {
        JzTheme(skin = store.skin, dark = false) {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                // Each page's back action sets page to "mine". MineScreen's help and privacy
                // callbacks switch to the other pages.
                when (page) {
                    "help" -> HelpScreen(store) { page = "mine" }
                    "privacy" -> PrivacyScreen(store) { page = "mine" }
                    else -> MineScreen(store, {}, {}, { page = "help" }, { page = "privacy" })
                }
            }
        }
    }

    /** FileProvider caches each authority's roots statically, and every Robolectric test has its own files dir. */
    @Before @After fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Scrolls first because the row may be below the fold. The substring match is used because
     * labels share their text node with other text.
     */
    private fun click(text: String) = rule.onNodeWithText(text, substring = true).performScrollTo().performClick()
    /** The restore reports back from its own thread. */
    private fun shows(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun headerCountsContactMailHelpAndPrivacy() {
        val cat = store.dao.categories(TxType.EXPENSE).first().id
        // Three expense rows on days 3, 3 and 5 give 3 records over 2 distinct days, which is what
        // the header must show.
        listOf(3, 3, 5).forEach { store.dao.insertTx(Tx(0, TxType.EXPENSE, 100, cat, "", LocalDate.of(2026, 1, it).toEpochDay(), emptyList(), 0)) }
        show()
        rule.onNodeWithText("3 笔记录 · 已记 2 天", substring = true).assertExists()
        click("联系方式")
        // nextStartedActivity hands over the intent the contact row started, which must be a
        // SENDTO with a mailto data string.
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:feedback@mail.example"), listOf(mail.action, mail.dataString))
        click("使用说明")
        rule.onNodeWithText("备份与恢复").assertExists()
        // Returns to the main page directly rather than through the help page's back action.
        page = "mine"
        click("隐私政策")
        rule.onNodeWithText("一、我们收集什么").assertExists()
    }

    /**
     * The one seeded entry has its own category, a tag and an image, so the restore has to
     * recreate all three from the CSV.
     */
    @Test fun exportSharesTheCsvAndImportRestoresItOnceAndRefusesOtherFiles() {
        val cat = store.dao.addCategory("宠物", "other", TxType.EXPENSE)
        val tag = store.dao.addTag("猫粮", "#8A919E")
        val photo = ImageStore.newFile(app).apply { writeBytes(byteArrayOf(-1, -40, -1, 7, 8, 9)) }
        val day = LocalDate.of(2026, 2, 14).toEpochDay()
        store.dao.setTxTags(store.dao.insertTx(Tx(0, TxType.EXPENSE, 2599, cat, "罐头", day, listOf(photo.name), 0)), listOf(tag))
        // These bytes are kept so the restored image can be compared with them byte for byte.
        val bytes = photo.readBytes()
        show()

        click("导出备份")
        // The export must leave exactly one file under filesDir/backup.
        val csv = File(app.filesDir, "backup").listFiles()!!.single()
        // The export's first two bytes are pinned. Masking with 0xFF turns Kotlin's signed bytes
        // into 0–255 values for the comparison.
        assertEquals(listOf(0xFF, 0xFE), csv.readBytes().take(2).map { it.toInt() and 0xFF })
        rule.onNodeWithText(csv.absolutePath, substring = true).assertExists()
        rule.onNodeWithText("分享").performClick()
        val chooser = shadowOf(app).nextStartedActivity
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "text/csv"), listOf(chooser.action, send.action, send.type))
        // The shared Uri uses the app's FileProvider authority with a backup root. Clearing the
        // provider cache keeps that root mapped to this test's files dir.
        assertEquals(Uri.parse("content://com.evdenex.jizhang.fileprovider/backup/${csv.name}"),
            send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // Reading through the content resolver shows the provider serves exactly the exported
        // bytes.
        assertArrayEquals(csv.readBytes(), app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.use { it.readBytes() })

        // Empty the store: the entry, its photo, the tag and the category go.
        store.clearAll(); store.dao.deleteTag(tag); store.dao.deleteCategory(cat); store.bump()
        // the picked file is read off the main thread
        picked = Uri.parse("content://picker/backup.csv")
        // Stays null if the stream is never opened, and then the assertion below fails just as it
        // does when the stream is read on the main thread.
        var readOnMain: Boolean? = null
        // The supplier records which thread opened the stream, then serves the exported CSV.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { readOnMain = Looper.getMainLooper().isCurrentThread; csv.inputStream() }
        click("从备份恢复")
        // The summary reports 1 row parsed and 1 added, with its tag and image carried over.
        shows("共解析 1 条：新增 1 条，1 条带标签，1 条带凭证图片，跳过重复 0 条")
        assertEquals(false, readOnMain)
        rule.onNodeWithText("好").performClick()
        val tx = store.dao.allTxs().single()
        // The category is looked up by name because the restore recreates it under a new id.
        assertEquals(listOf(2599L, "罐头", day, "宠物"), listOf(tx.amountCents, tx.note, tx.dateEpochDay, store.dao.categories(TxType.EXPENSE).single { it.id == tx.categoryId }.name))
        assertEquals(listOf("猫粮"), store.dao.txTags(tx.id).map { it.name })
        // The image comes back under whatever name the restored entry lists, with the original
        // bytes.
        assertArrayEquals(bytes, ImageStore.file(app, tx.images.single()).readBytes())

        // Restoring the same file again finds the entry already present and skips it.
        click("从备份恢复")
        shows("共解析 1 条：新增 0 条，跳过重复 1 条")
        rule.onNodeWithText("好").performClick()
        // A plain text file parses to zero rows, and the store keeps its single entry.
        picked = Uri.fromFile(File(app.filesDir, "note.txt").apply { writeText("这不是备份") })
        click("从备份恢复")
        shows("共解析 0 条：新增 0 条，跳过重复 0 条")
        assertEquals(1L, store.dao.totalCount())
    }
}
