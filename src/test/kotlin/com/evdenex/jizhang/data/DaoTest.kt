package com.evdenex.jizhang.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    @Test fun recordedEntryReadsBackInCents() {
        val dao = Dao(DbHelper(ApplicationProvider.getApplicationContext()))
        val food = dao.categories(TxType.EXPENSE).first()
        val day = LocalDate.of(2026, 12, 1).toEpochDay()
        val id = dao.insertTx(Tx(0, TxType.EXPENSE, 1550, food.id, "午饭", day, emptyList(), 0))
        val tx = dao.txsInRange(day, day).single()
        assertEquals(id, tx.id)
        assertEquals(1550L, tx.amountCents)
        assertEquals("午饭", tx.note)
    }
}
