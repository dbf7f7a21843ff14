/*
 * Turns LocalDate values and epoch-millisecond timestamps into Chinese display labels, and
 * converts between dates and epoch-day counts. The formatters are pure except timeHm and
 * todayEpochDay, which read the default time zone and the clock. Several labels build their
 * weekday part from weekdayCn or weekdayCnFull.
 */
package com.evdenex.jizhang.util

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * 统一的日期/时间格式化工具。
 * 中文星期与 “日/月/年” 格式。
 */
object Dates {

    /** 获取对应星期的中文简称，例如 “周一”、“周日”。 */
    fun weekdayCn(d: LocalDate): String = when (d.dayOfWeek.value) {
        1 -> "周一"; 2 -> "周二"; 3 -> "周三"; 4 -> "周四"
        5 -> "周五"; 6 -> "周六"; else -> "周日"
    }

    /** 获取对应星期的中文全称，例如 “星期一”、“星期日”。 */
    fun weekdayCnFull(d: LocalDate): String = when (d.dayOfWeek.value) {
        1 -> "星期一"; 2 -> "星期二"; 3 -> "星期三"; 4 -> "星期四"
        5 -> "星期五"; 6 -> "星期六"; else -> "星期日"
    }

    /** 月份分组头部：“MM月DD日 星期X” */
    fun groupHeaderCn(d: LocalDate): String =
        "%02d月%02d日 ${weekdayCnFull(d)}".format(d.monthValue, d.dayOfMonth)

    /** 返回中文星期简称：“日一二...”（单字）。 */
    fun weekdayShortCn(d: LocalDate): String =
        "日一二三四五六"[d.dayOfWeek.value % 7].toString()

    /** 头部样式：“YYYY 年 M 月 D 日 · 周X” */
    fun headerCn(d: LocalDate): String =
        "${d.year} 年 ${d.monthValue} 月 ${d.dayOfMonth} 日 · ${weekdayCn(d)}"

    /** 月份样式：“YYYY 年 M 月” */
    fun monthCn(year: Int, month: Int): String = "$year 年 $month 月"

    /** 日期短标签：“M月D日” */
    fun monthDayCn(d: LocalDate): String = "${d.monthValue}月${d.dayOfMonth}日"

    /** 相对今天的标签：今天显示“今天” */
    fun dayLabel(d: LocalDate, today: LocalDate): String =
        if (d == today) "今天" else "${d.monthValue}月${d.dayOfMonth}日 · ${weekdayCn(d)}"

    /** 从毫秒时间戳转换为 HH:mm。 */
    fun timeHm(createdAt: Long): String {
        val dt = Instant.ofEpochMilli(createdAt)
            .atZone(ZoneId.systemDefault()).toLocalDateTime()
        return "%02d:%02d".format(dt.hour, dt.minute)
    }

    /** 获取今天所在日期的基于纪元的天数。 */
    fun todayEpochDay(): Long = LocalDate.now().toEpochDay()

    /** 将基于纪元的天数转换回 LocalDate。 */
    fun fromEpochDay(day: Long): LocalDate = LocalDate.ofEpochDay(day)

    /** 返回 [anchor] 所在周从周一到周日的 7 天。 */
    fun weekDays(anchor: LocalDate): List<LocalDate> {
        // A Thursday (value 4) steps back 3 days, a Monday 0 days and a Sunday 6 days, so the list
        // always starts on Monday.
        val monday = anchor.minusDays(((anchor.dayOfWeek.value - 1) % 7).toLong())
        return (0..6).map { monday.plusDays(it.toLong()) }
    }
}
