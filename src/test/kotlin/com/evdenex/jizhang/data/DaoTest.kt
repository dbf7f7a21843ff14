/*
 * Tests the Dao against a fresh Robolectric database seeded with built-in categories: entries
 * stored in cents, adding, renaming and removing a category with its entries moved first, and tag
 * links that follow entry and tag deletes. Every test reads entries back over one fixed day.
 */
package com.evdenex.jizhang.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    private val dao = Dao(DbHelper(ApplicationProvider.getApplicationContext()))
    private val day = LocalDate.of(2026, 12, 1).toEpochDay()

    /**
     * The amount goes in as 1550 cents and must come back as the same Long, with the returned id
     * matching the row read back.
     */
    @Test fun recordedEntryReadsBackInCents() {
        val food = dao.categories(TxType.EXPENSE).first()
        val id = dao.insertTx(Tx(0, TxType.EXPENSE, 1550, food.id, "午饭", day, emptyList(), 0))
        val tx = dao.txsInRange(day, day).single()
        assertEquals(id, tx.id)
        assertEquals(1550L, tx.amountCents)
        assertEquals("午饭", tx.note)
    }

    @Test fun categoryAddRenameAndDeleteMovesItsEntries() {
        val before = dao.categories(TxType.INCOME).size
        val id = dao.addCategory("副业", "parttime", TxType.INCOME)
        // A new category is expected to be appended last in its type's list.
        val added = dao.categories(TxType.INCOME).last()
        assertEquals(id, added.id)
        dao.updateCategory(added.copy(name = "外快"))
        dao.insertTx(Tx(0, TxType.INCOME, 5000, id, "", day, emptyList(), 0))
        assertEquals(1L, dao.categoryTxCount(id))
        // otherCategoryId is nullable. The built-in income set is expected to hold an 其他 category.
        val other = dao.otherCategoryId(TxType.INCOME)!!
        // Entries are moved before the category is deleted, so none is left pointing at a removed
        // id.
        dao.reassignCategory(id, other)
        dao.deleteCategory(id)
        assertEquals(before, dao.categories(TxType.INCOME).size)
        assertEquals(other, dao.txsInRange(day, day).single().categoryId)
    }

    @Test fun tagsLinkToEntriesAndGoWithDeletes() {
        val cat = dao.categories(TxType.EXPENSE).first().id
        val tx = dao.insertTx(Tx(0, TxType.EXPENSE, 800, cat, "", day, emptyList(), 0))
        val trip = dao.addTag("旅行", "#E57373")
        val work = dao.addTag("出差", "#64B5F6")
        dao.setTxTags(tx, listOf(trip, work))
        // txTags keeps the order the tags were linked in.
        assertEquals(listOf("旅行", "出差"), dao.txTags(tx).map { it.name })
        // setTxTags replaces the whole set of links for the entry.
        dao.setTxTags(tx, listOf(work))          // trip unlinked
        dao.setTxTags(tx, listOf(work, trip))    // and linked again
        // Deleting a tag also drops its links.
        dao.deleteTag(work)
        assertEquals(listOf("旅行"), dao.txTags(tx).map { it.name })
        // tagUsage maps each tag to its count of linked entries.
        assertEquals(mapOf(trip to 1L), dao.tagUsage())
        dao.deleteTx(tx)
        assertTrue(dao.txsInRange(day, day).isEmpty())
        // Once its only entry is deleted, the remaining tag has no links and is absent from
        // tagUsage.
        assertTrue(dao.tagUsage().isEmpty())
    }
}
