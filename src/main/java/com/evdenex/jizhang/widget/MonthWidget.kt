/*
 * Reads the current period's expense and income from the database, derives the balance and renders
 * all three into the month widget, whose card, title, amounts and add button open the add-entry
 * screen. refresh pushes build's result to every placed instance, and both methods swallow any
 * error so a failure never reaches the caller.
 */
package com.evdenex.jizhang.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.evdenex.jizhang.AddEntry
import com.evdenex.jizhang.R
import com.evdenex.jizhang.data.Dao
import com.evdenex.jizhang.data.DbHelper
import com.evdenex.jizhang.data.Prefs
import com.evdenex.jizhang.util.Money
import com.evdenex.jizhang.util.MonthPeriod
import java.time.LocalDate
import kotlin.math.abs

/** 本月收支小组件：本月支出 / 收入 / 结余，点击打开记一笔。 */
object MonthWidget {

    /** 刷新所有已放置的本月收支小组件。 */
    fun refresh(context: Context) {
        try {
            val mgr = AppWidgetManager.getInstance(context) ?: return
            val ids = mgr.getAppWidgetIds(ComponentName(context, MonthWidgetProvider::class.java))
            if (ids.isEmpty()) return
            val views = build(context) ?: return
            ids.forEach { mgr.updateAppWidget(it, views) }
        } catch (_: Throwable) {
            // 小组件刷新失败不影响主流程
        }
    }

    fun build(context: Context): RemoteViews? = try {
        val views = RemoteViews(context.packageName, R.layout.widget_month)
        val pi = AddEntry.pendingIntent(context)
        views.setOnClickPendingIntent(R.id.widget_month_root, pi)
        views.setOnClickPendingIntent(R.id.widget_month_add, pi)
        views.setOnClickPendingIntent(R.id.widget_month_expense, pi)
        views.setOnClickPendingIntent(R.id.widget_month_income, pi)
        views.setOnClickPendingIntent(R.id.widget_month_title, pi)

        val startDay = Prefs(context).monthStartDay
        val m = MonthPeriod.keyOf(LocalDate.now(), startDay)

        val (from, to) = MonthPeriod.rangeEpoch(m, startDay)
        val db = DbHelper(context)
        // The helper is closed in finally so it is released even when the query throws; the outer
        // catch then makes build return null.
        val (expense, income) = try {
            Dao(db).monthSummary(from, to)
        } finally {
            db.close()
        }
        val balance = income - expense

        // The sign is added by hand around the absolute value: income 100 and expense 150 give a
        // balance of -50, shown as "-" followed by Money.format(50).
        val balText = (if (balance < 0) "-" else "") + Money.format(abs(balance))

        // A start day above 1 shows the period's span as the title instead of the fixed label.
        views.setTextViewText(R.id.widget_month_title,
            if (startDay > 1) MonthPeriod.span(m, startDay) else context.getString(R.string.widget_month_label))
        views.setTextViewText(R.id.widget_month_expense, "支出 ¥" + Money.format(expense))
        views.setTextViewText(R.id.widget_month_income, "收入 ¥" + Money.format(income) + " · 结余 ¥" + balText)
        views
    } catch (_: Throwable) {
        null
    }
}
