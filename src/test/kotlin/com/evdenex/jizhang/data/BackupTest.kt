/*
 * Covers CSV backup on a Dao opened directly on the app's database. An entry with a tag and a
 * photo is exported and parsed back, and the photo travels as a data: URL. A hand-written CSV with
 * reordered columns is also read.
 */
package com.evdenex.jizhang.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.util.Money
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test fun exportThenImportKeepsEntryTagAndPhoto() {
        val dao = Dao(DbHelper(ctx))
        val cat = dao.categories(TxType.EXPENSE).first()
        // The exporter inlines this file's bytes, and the test expects the data: URL it produces
        // to carry image/jpeg.
        val photo = ImageStore.newFile(ctx).apply { writeBytes(byteArrayOf(-1, -40, -1, 1, 2, 3)) }
        val day = LocalDate.of(2026, 3, 8).toEpochDay()
        val tx = dao.insertTx(Tx(0, TxType.EXPENSE, 1250, cat.id, "超市", day, listOf(photo.name), 0))
        dao.setTxTags(tx, listOf(dao.addTag("家用", "#8A919E")))

        // exportCsv gives a file. decode turns its bytes into the text that parseCsv reads.
        val csv = Backup.decode(Backup.exportCsv(ctx, dao).readBytes())
        val row = Backup.parseCsv(csv).single()
        // row.images is compared with itself because the data URL is checked separately below.
        assertEquals(Backup.CsvRow(day, TxType.EXPENSE, cat.name, 1250, "超市", listOf("家用"), row.images), row)
        // The import screen keeps only data: URLs and writes their bytes to a new image file.
        val (mime, bytes) = Backup.decodeDataUrl(row.images.single())!!
        assertEquals("image/jpeg", mime)
        assertArrayEquals(photo.readBytes(), bytes)
    }

    @Test fun importReadsCommaFilesIsoDatesAndSkipsNonPositiveAmounts() {
        // The header puts the columns in a different order, and the dates use both slashes and
        // dashes. The second row's amount is negative.
        val rows = Backup.parseCsv("备注,金额,日期,类型,分类\n房租,3000.5,2026/01/05,支出,住房\n退货,-0.50,2026-01-06,收入,退款\n")
        // Only the first row survives. 3000.5 becomes 300050 cents, and 支出 maps to type 0.
        assertEquals(listOf(Backup.CsvRow(LocalDate.of(2026, 1, 5).toEpochDay(), 0, "住房", 300050, "房租")), rows)
        // parseToCents itself keeps negative values, so the row is dropped by parseCsv's
        // positive-amount rule, not by parsing.
        assertEquals(-150L, Money.parseToCents("-1.5"))
        assertEquals(-50L, Money.parseToCents("-0.5"))
    }
}
