/*
 * Handles system update requests for the month widget by reusing MonthWidget.build, and leaves
 * placed instances unchanged when it returns null.
 */
package com.evdenex.jizhang.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

class MonthWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        val views = MonthWidget.build(context) ?: return
        for (id in appWidgetIds) manager.updateAppWidget(id, views)
    }
}
