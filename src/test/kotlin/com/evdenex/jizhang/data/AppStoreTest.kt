/*
 * Tests AppStore on top of its Dao in a Robolectric database: delete with undo and commit, moving
 * several entries to one category, and the four-digit clear password together with range and full
 * clears. add() inserts a 990-cent expense on one fixed day into a given category, optionally with
 * image file names, and returns its id. Each test reads back with txsInRange over that day.
 */
package com.evdenex.jizhang.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.util.PasswordHash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AppStoreTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val store = AppStore(ctx)
    private val dao = store.dao
    /**
     * Epoch days, the day unit that Tx and txsInRange use.
     */
    private val day = LocalDate.of(2026, 7, 1).toEpochDay()
    private fun add(cat: Long, images: List<String> = emptyList()) =
        dao.insertTx(Tx(0, TxType.EXPENSE, 990, cat, "奶茶", day, images, 0))

    @Test fun deleteCanBeUndoneUntilCommittedWithItsPhotos() {
        val photo = ImageStore.newFile(ctx).apply { writeBytes(byteArrayOf(1, 2)) }
        val id = add(dao.categories(TxType.EXPENSE).first().id, listOf(photo.name))
        dao.setTxTags(id, listOf(dao.addTag("零嘴", "#8A919E")))
        // dataVersion must grow on delete, as asserted below.
        val version = store.dataVersion
        store.deleteTx(dao.txById(id)!!)
        assertTrue(dao.txsInRange(day, day).isEmpty())
        assertTrue(store.dataVersion > version)
        // A snapshot taken while the entry is deleted, merged later as the remote side.
        val synced = SyncDb(store.db).readAll()
        assertTrue(store.undoDelete())
        // A sync against a remote that still holds the deletion keeps the undone entry.
        val local = SyncDb(store.db).readAll()
        // The assertions below require the undone entry, its tag and its photo to survive this
        // merge with the deletion.
        SyncDb(store.db).applyMerged(SyncEngine.merge(local, synced), local)
        val back = dao.txsInRange(day, day).single()
        assertEquals(listOf("零嘴"), dao.txTags(back.id).map { it.name })
        assertTrue(photo.exists())
        store.deleteTx(back)
        // commitDelete makes the delete final: the photo file is removed and there is nothing left
        // to undo.
        store.commitDelete(back)
        // The assertion fails if either one is still true.
        assertFalse(photo.exists() || store.undoDelete())
    }

    @Test fun selectedEntriesMoveToOneCategory() {
        // Takes the first two expense categories.
        val (food, fruit) = dao.categories(TxType.EXPENSE)
        val ids = listOf(add(food.id), add(food.id))
        store.setTxCategory(ids, fruit.id)
        assertEquals(listOf(fruit.id, fruit.id), dao.txsInRange(day, day).map { it.categoryId })
    }

    @Test fun clearingIsGuardedByAFourDigitPasswordAndCounts() {
        // With no password set, hasClearPassword is false and verification fails, even for an
        // empty string.
        assertFalse(store.hasClearPassword() || store.verifyClearPassword(""))
        store.setClearPassword("0427")
        assertTrue(store.hasClearPassword() && store.verifyClearPassword("0427"))
        assertFalse(store.verifyClearPassword("0428"))
        assertTrue(PasswordHash.isValid("0427"))
        // Only exactly four digits are valid: three digits, a letter, and five digits are all
        // rejected.
        assertFalse(PasswordHash.isValid("427") || PasswordHash.isValid("04a7") || PasswordHash.isValid("04271"))
        val cat = dao.categories(TxType.EXPENSE).first().id
        // Two entries fall on the day and one 40 days later. The range day..day+30 therefore
        // clears 2, and clearAll then reports the single entry that remains.
        add(cat); add(cat); dao.insertTx(Tx(0, TxType.EXPENSE, 100, cat, "", day + 40, emptyList(), 0))
        assertEquals(2, store.clearRange(day, day + 30))
        assertEquals(1, store.clearAll())
    }
}
