/*
 * Builds the intent that opens MainActivity to add an entry, wraps it in a PendingIntent for
 * widget clicks, and recognises it when it arrives. intent() sets both a data URI and an extra,
 * and matches() accepts either one, so a caller that keeps only one of them still counts.
 */
package com.evdenex.jizhang

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

/** 「快速记一笔」入口：桌面快捷方式与小部件点击共用，拉起 app 并请求记一笔。 */
object AddEntry {
    const val URI = "jizhang://add"
    const val EXTRA = "com.evdenex.jizhang.extra.SHORTCUT"
    const val VALUE = "add_entry"

    /** 桌面小部件点击 / 自定义 PendingIntent 用（给定 requestCode）。 */
    fun pendingIntent(context: Context): PendingIntent =
        PendingIntent.getActivity(context, 1001, intent(context), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    /** 快捷方式直接用的 Intent（带固定 dataUri 与 extra）。 */
    fun intent(context: Context): Intent = Intent(context, MainActivity::class.java).apply {
        action = Intent.ACTION_VIEW
        data = Uri.parse(URI)
        putExtra(EXTRA, VALUE)
        // 新任务启动；已有实例时清掉其上的页面，不再新建一份
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    /** 这个启动 Intent 是不是「记一笔」入口（两种都认：带 extra / dataUri 为 URI）。 */
    fun matches(intent: Intent?): Boolean {
        if (intent == null) return false
        // The extra is checked first; an absent extra compares unequal, so the data URI is tried
        // next.
        if (intent.getStringExtra(EXTRA) == VALUE) return true
        return intent.data?.toString() == URI
    }
}
