/*
 * Splits the calendar into periods that start on a chosen day of each month, and names each period
 * by the YearMonth it ends in. range computes a period's closed start/end dates, and rangeEpoch,
 * days, isFuture and span all build on it. keyOf goes the other way, from a date to the key of its
 * period. Each function that takes a start day clamps it to 1..28 first, directly or through
 * range, so every day-of-month it builds exists.
 */
package com.evdenex.jizhang.util

import java.time.LocalDate
import java.time.YearMonth

/**
 * 自定义记账周期：每月某一天为起点。
 *
 * 语义：起点日 S 表示“每月 S 日为一个新周期的开始”。
 * 例：S=1 → 普通自然月（1 日 ~ 月末）；S=10 → 10 号 ~ 次月 9 日。
 *
 * 以月份键（YearMonth）标识一个周期，即“结束落在该自然月里的那个周期”。
 * 起点日被钳制到 [1..28]，因此任何月份里都存在该日。
 */
object MonthPeriod {

    const val MIN_START_DAY = 1
    /** ≤28，保证任何月份、任何 S 都能构造出合法日期，绝不会 DayOfMonth 越界 */
    const val MAX_START_DAY = 28

    fun clampStartDay(day: Int): Int = day.coerceIn(MIN_START_DAY, MAX_START_DAY)

    /** 按月份键和起点日得到周期 [start, end]（闭区间）。startDay=1 即自然月。 */
    fun range(key: YearMonth, startDay: Int = 1): Pair<LocalDate, LocalDate> {
        val s = clampStartDay(startDay)
        return if (s <= 1) {
            key.atDay(1) to key.atEndOfMonth()
        } else {
            // With key 2024-03 and s=10, prev is 2024-02, giving 2024-02-10 to 2024-03-09, so the
            // period ends inside the key month.
            val prev = key.minusMonths(1)
            // s ∈ [2..28]，任何月份都有该日，不会越界
            prev.atDay(s) to key.atDay(s - 1)
        }
    }

    /** 周期区间（epochDay），供按交易日过滤其 Long epochDay 字段用 */
    fun rangeEpoch(key: YearMonth, startDay: Int = 1): Pair<Long, Long> {
        val (s, e) = range(key, startDay)
        return s.toEpochDay() to e.toEpochDay()
    }

    /** 日期所属的周期键（按起点日切分） */
    fun keyOf(date: LocalDate, startDay: Int = 1): YearMonth {
        val s = clampStartDay(startDay)
        return when {
            s <= 1 -> YearMonth.from(date)
            // Days on or after s belong to the period ending next month: with s=10, 2024-01-15
            // maps to 2024-02 while 2024-01-09 stays 2024-01.
            date.dayOfMonth >= s -> YearMonth.from(date).plusMonths(1)
            else -> YearMonth.from(date)
        }
    }

    /** 周期内逐日列表（供日历格子渲染） */
    fun days(key: YearMonth, startDay: Int = 1): List<LocalDate> {
        val (s, e) = range(key, startDay)
        // Both ends are inclusive, hence +1: 2024-02-10 to 2024-03-09 gives 29 days.
        val n = (e.toEpochDay() - s.toEpochDay()).toInt() + 1
        if (n <= 0) return emptyList()
        return (0 until n).map { s.plusDays(it.toLong()) }
    }

    fun shift(key: YearMonth, delta: Long): YearMonth = key.plusMonths(delta)

    /** 周期的首日是否在未来（用于禁止浏览未来周期） */
    fun isFuture(key: YearMonth, today: LocalDate, startDay: Int = 1): Boolean =
        range(key, startDay).first.isAfter(today)

    fun title(key: YearMonth): String = "${key.year}年${key.monthValue}月"

    /** 周期跨度文本，如 1/10–2/9 */
    fun span(key: YearMonth, startDay: Int = 1): String {
        val (s, e) = range(key, startDay)
        return spanOf(s, e)
    }

    /**
     * The year appears only when the ends fall in different years, e.g. 2023/12/10–2024/1/9.
     */
    fun spanOf(s: LocalDate, e: LocalDate): String =
        if (s.year == e.year) "${s.monthValue}/${s.dayOfMonth}–${e.monthValue}/${e.dayOfMonth}"
        else "${s.year}/${s.monthValue}/${s.dayOfMonth}–${e.year}/${e.monthValue}/${e.dayOfMonth}"

    fun keysOfYear(year: Int): List<YearMonth> = (1..12).map { YearMonth.of(year, it) }

    /** 起点日的展示文本 */
    fun startDayLabel(startDay: Int): String {
        val s = clampStartDay(startDay)
        return if (s == 1) "1 号（自然月）" else "${s} 号"
    }
}
