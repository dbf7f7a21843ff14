package com.evdenex.jizhang.util

import java.time.LocalDate
import java.time.YearMonth

/**
 * 清空时间区间的纯函数：把"某月周期""某年周期""全部"解析为 epochDay 区间，
 * 以及从一组记录的 epochDay 反推有数据的月份 / 年份列表。
 * 月周期按起始日 startDay 切（复用 MonthPeriod）。
 */
object ClearRange {

    /** 某月周期（按 startDay 切）的 epochDay 区间。 */
    fun month(year: Int, month: Int, startDay: Int = 1): Pair<Long, Long> =
        MonthPeriod.rangeEpoch(YearMonth.of(year, month), startDay)

    /**
     * 某年：1 月周期的起点至 12 月周期的终点，以 epochDay 表示。
     */
    fun year(year: Int, startDay: Int = 1): Pair<Long, Long> {
        // The start comes from the January period, cut with the given startDay.
        val from = MonthPeriod.range(YearMonth.of(year, 1), startDay).first.toEpochDay()
        // The end comes from the December period, cut with the same startDay as the start.
        val to = MonthPeriod.range(YearMonth.of(year, 12), startDay).second.toEpochDay()
        return from to to
    }

    /** 全部记录：Long 最小值 ~ 最大值。 */
    fun all(): Pair<Long, Long> = Long.MIN_VALUE to Long.MAX_VALUE

    /** 从记录的 epochDay 列表反推有数据的月份（仅到月粒度，不含日），降序去重。 */
    fun months(dayValues: Collection<Long>, startDay: Int = 1): List<Pair<Int, Int>> =
        dayValues.map { MonthPeriod.keyOf(LocalDate.ofEpochDay(it), startDay) }
            .distinct()
            .sortedWith(compareByDescending<YearMonth> { it.year }.thenByDescending { it.monthValue })
            .map { it.year to it.monthValue }

    /** 从记录的 epochDay 列表反推有数据的年份（按 startDay 切的周期年，与 [year] 一致），降序去重。 */
    fun years(dayValues: Collection<Long>, startDay: Int = 1): List<Int> =
        dayValues.map { MonthPeriod.keyOf(LocalDate.ofEpochDay(it), startDay).year }.distinct().sortedDescending()
}
