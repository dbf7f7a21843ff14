/*
 * Tests the two home-screen widgets through Robolectric's shadow AppWidgetManager. One test writes
 * entries straight into the database and reads the month widget's text views. The other clicks the
 * add widget, then checks the started activity and how AddEntry recognises its intents.
 */
package com.evdenex.jizhang.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.AddEntry
import com.evdenex.jizhang.MainActivity
import com.evdenex.jizhang.R
import com.evdenex.jizhang.data.Dao
import com.evdenex.jizhang.data.DbHelper
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.TxType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    @Test fun monthWidgetShowsThisMonthsTotals() {
        // A Dao over a new DbHelper on the app context writes the rows that the widget provider
        // later reads.
        val dao = Dao(DbHelper(app))
        val today = LocalDate.now().toEpochDay()
        fun add(type: Int, cents: Long, day: Long) =
            dao.insertTx(Tx(0, type, cents, dao.categories(type).first().id, "", day, emptyList(), 0))
        add(TxType.EXPENSE, 1250, today)
        add(TxType.INCOME, 10000, today)
        // An expense dated two months back must be left out of this month's totals.
        add(TxType.EXPENSE, 999, LocalDate.now().minusMonths(2).toEpochDay())
        // createWidget creates a widget for the provider with the given layout, and getViewFor
        // returns the view whose texts are read below.
        val view = widgets.getViewFor(widgets.createWidget(MonthWidgetProvider::class.java, R.layout.widget_month))
        fun text(id: Int) = view.findViewById<TextView>(id)!!.text.toString()
        assertEquals(app.getString(R.string.widget_month_label), text(R.id.widget_month_title))
        assertEquals("支出 ¥12.50", text(R.id.widget_month_expense))
        // The balance is income minus this month's expense: 10000 - 1250 = 8750 cents, shown as
        // ¥87.50, while the older 999 stays out.
        assertEquals("收入 ¥100.00 · 结余 ¥87.50", text(R.id.widget_month_income))
    }

    @Test fun addWidgetOpensTheAddEntryScreen() {
        val view = widgets.getViewFor(widgets.createWidget(AddEntryWidgetProvider::class.java, R.layout.widget_add))
        view.findViewById<TextView>(R.id.widget_add_label)!!.performClick()
        // The click must start MainActivity with an intent that AddEntry recognises.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(AddEntry.matches(started))
        // The pending intent behind the widget must be immutable.
        assertTrue(shadowOf(AddEntry.pendingIntent(app)).isImmutable)
        assertTrue(AddEntry.matches(Intent(Intent.ACTION_VIEW, Uri.parse(AddEntry.URI))))
        assertTrue(AddEntry.matches(Intent().putExtra(AddEntry.EXTRA, AddEntry.VALUE)))
        // A plain MainActivity intent and a null intent must both be rejected, unlike the URI and
        // extra forms above.
        assertFalse(AddEntry.matches(Intent(app, MainActivity::class.java)) || AddEntry.matches(null))
    }
}
