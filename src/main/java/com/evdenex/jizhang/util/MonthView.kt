/*
 * Provides the month-level logic for browsing history, with all period math delegated to
 * MonthPeriod. monthsWithData turns transaction epoch days into the set of period keys that hold
 * data. That set feeds yearRange for the year choices, monthCells for a year's 12 cells and
 * nextLoadableMonth for paging backward.
 */
package com.evdenex.jizhang.util

import java.time.LocalDate
import java.time.YearMonth

/**
 * “月”维度的计算逻辑（与 UI / Android 框架解耦，便于单测）。
 * 本项目以月份作为可单独查看历史的键（YearMonth）。
 *
 * 全部支持“自定义起点日（每月 S 日为一个周期开始）”：
 *  - startDay=1：普通自然月；
 *  - startDay=10：10 号 ~ 次月 9 日。
 */
object MonthView {

    // ---- 周期 / 起点日（委托 MonthPeriod） ----

    /**
     * (yearMonth, startDay) -> [start, end] 的 epochDay 闭区间。
     */
    fun monthRange(ym: YearMonth, startDay: Int = 1): Pair<Long, Long> =
        MonthPeriod.rangeEpoch(ym, startDay)

    /** 周期内逐日列表（供日历格子渲染） */
    fun daysOfMonth(ym: YearMonth, startDay: Int = 1): List<LocalDate> =
        MonthPeriod.days(ym, startDay)

    /**
     * 由所有「有流水的 epochDay」推出「哪些周期键（YearMonth）存在流水」，按 startDay 归属。
     */
    fun monthsWithData(days: List<Long>, startDay: Int = 1): Set<YearMonth> {
        val set = HashSet<YearMonth>()
        for (epochDay in days) {
            // runCatching skips an epoch day that LocalDate.ofEpochDay rejects, instead of failing
            // the whole set.
            runCatching { set.add(MonthPeriod.keyOf(LocalDate.ofEpochDay(epochDay), startDay)) }
        }
        return set
    }

    /**
     * 可选年份范围：最早有流水的年份（无流水时为当前年）~ 当前年。
     */
    fun yearRange(withData: Set<YearMonth>, currentYear: Int): List<Int> {
        if (withData.isEmpty()) return listOf(currentYear)
        // Including currentYear keeps the range from running backward when all data lies in later
        // years; data from 2022 in 2024 gives [2022, 2023, 2024].
        val min = minOf(withData.minOf { it.year }, currentYear)
        return if (min == currentYear) listOf(currentYear) else (min..currentYear).toList()
    }

    /**
     * 月份格子：月份、该周期是否有流水、该周期是否在未来（起点在 today 之后）。
     */
    data class MonthCell(val month: Int, val hasData: Boolean, val future: Boolean)

    fun monthCells(
        year: Int,
        withData: Set<YearMonth>,
        today: LocalDate,
        startDay: Int = 1
    ): List<MonthCell> = (1..12).map { m ->
        val ym = YearMonth.of(year, m)
        MonthCell(
            month = m,
            hasData = ym in withData,
            future = MonthPeriod.isFuture(ym, today, startDay)
        )
    }

    /**
     * 懒加载下一个应加载的周期键：从 oldestLoaded 往过去找第一个有流水的周期。
     * 找不到（已到最早或超过安全上限 maxScan）返回 null。
     */
    fun nextLoadableMonth(
        oldestLoaded: YearMonth,
        earliest: YearMonth,
        withData: Set<YearMonth>,
        maxScan: Int = 24
    ): YearMonth? {
        var ym = oldestLoaded.minusMonths(1)
        var scanned = 0
        // Starting from oldestLoaded 2024-05 with data in 2024-02, this checks 2024-04 and
        // 2024-03, then returns 2024-02. A maxScan of 0 or less returns null at once.
        while (scanned < maxScan) {
            if (ym.isBefore(earliest)) return null
            if (ym in withData) return ym
            ym = ym.minusMonths(1)
            scanned++
        }
        return null
    }

    /** 周期标题：统一委托 MonthPeriod.title */
    fun title(ym: YearMonth): String = MonthPeriod.title(ym)

    fun isFuture(ym: YearMonth, today: LocalDate, startDay: Int = 1): Boolean =
        MonthPeriod.isFuture(ym, today, startDay)
}
