/*
 * Builds the add-entry widget's views once per update and gives every placed instance the same
 * views and click target.
 */
package com.evdenex.jizhang.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.evdenex.jizhang.AddEntry
import com.evdenex.jizhang.R

/**
 * 记账入口小组件：整张卡片、右侧按钮图标和文字都触发同一个记账 PendingIntent。
 *
 * widget_add_root 作为整卡的点击目标，图标和文字也各自绑定同一个 PendingIntent。
 */
class AddEntryWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = RemoteViews(context.packageName, R.layout.widget_add)
        val pi = AddEntry.pendingIntent(context)
        views.setOnClickPendingIntent(R.id.widget_add_root, pi)
        views.setOnClickPendingIntent(R.id.widget_add_icon, pi)
        views.setOnClickPendingIntent(R.id.widget_add_label, pi)
        // The same RemoteViews object is sent to each id the system passes, and an empty array
        // updates nothing.
        for (id in appWidgetIds) manager.updateAppWidget(id, views)
    }
}
