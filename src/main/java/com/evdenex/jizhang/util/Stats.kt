/*
 * Computes the date spans behind week, month and year statistics, and the numbers shown in them.
 * Every anchor date is first pulled into the year range MIN_YEAR..MAX_YEAR. Month and year spans
 * come from MonthPeriod, using the optional startDay. The shared entry points range, shift, title
 * and daysOf pick a handler by Granularity. The same object also splits cent amounts across tags
 * and turns values into integer percentages.
 */
package com.evdenex.jizhang.util

import java.time.DateTimeException
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.WeekFields
import kotlin.math.abs

object Stats {

    /** 可用的年份范围 */
    const val MIN_YEAR = 1900
    const val MAX_YEAR = 2999

    /** 把锚点日期夹回可用范围内, 防止 DateTime 越界崩溃 */
    fun clampToSafeRange(d: LocalDate): LocalDate {
        if (d.year in MIN_YEAR..MAX_YEAR) return d
        val y = d.year.coerceIn(MIN_YEAR, MAX_YEAR)
        val m = d.monthValue.coerceIn(1, 12)
        // The day is capped at the length of the clamped month, so a leap-day date in year 3004
        // becomes the 28th of February 2999, because 2999 is not a leap year.
        val maxDay = YearMonth.of(y, m).lengthOfMonth()
        val day = d.dayOfMonth.coerceIn(1, maxDay)
        return LocalDate.of(y, m, day)
    }

    /** 是否在可用年份范围内 */
    fun inSafeRange(d: LocalDate): Boolean = d.year in MIN_YEAR..MAX_YEAR

    fun range(g: Granularity, anchor: LocalDate, startDay: Int = 1): Pair<LocalDate, LocalDate> = when (g) {
        Granularity.WEEK -> weekRange(anchor)
        Granularity.MONTH -> monthRange(anchor, startDay)
        Granularity.YEAR -> yearRange(anchor, startDay)
    }

    /** 周: 周一到周日 */
    fun weekRange(anchor: LocalDate): Pair<LocalDate, LocalDate> {
        val a = clampToSafeRange(anchor)
        val mondayOffset = (a.dayOfWeek.value - 1).toLong() // 周一=1 ... 周日=7
        // Stepping back by the ISO day offset lands on Monday. A Wednesday has value 3, so the
        // offset is 2 and the start is two days earlier.
        val start = a.minusDays(mondayOffset)
        return start to start.plusDays(6)
    }

    /** ISO 周编号 (WeekFields.ISO) */
    fun weekOfYear(anchor: LocalDate): Int {
        val a = clampToSafeRange(anchor)
        // ISO week numbering is used, so late-December days can report week 1 and early-January
        // days can report week 52 or 53.
        return a.get(WeekFields.ISO.weekOfWeekBasedYear())
    }

    /** 月: 锚点所在的按起始日划分的月周期 */
    fun monthRange(anchor: LocalDate, startDay: Int = 1): Pair<LocalDate, LocalDate> =
        MonthPeriod.range(MonthPeriod.keyOf(clampToSafeRange(anchor), startDay), startDay)

    /** 年: 从该年 1 月周期的起点到 12 月周期的终点 */
    fun yearRange(anchor: LocalDate, startDay: Int = 1): Pair<LocalDate, LocalDate> {
        val y = clampToSafeRange(anchor).year
        val startKey = YearMonth.of(y, 1)
        val start = MonthPeriod.range(startKey, startDay).first
        val endKey = YearMonth.of(y, 12)
        val end = MonthPeriod.range(endKey, startDay).second
        return start to end
    }

    /** 向前/后平移 delta 个周期单位 (delta 可正可负) */
    fun shift(g: Granularity, anchor: LocalDate, delta: Long, startDay: Int = 1): LocalDate {
        // A zero delta skips the date arithmetic but still clamps the result, just like the other
        // paths.
        if (delta == 0L) return clampToSafeRange(anchor)
        val a = clampToSafeRange(anchor)
        // 自定义周期起始日下月平移按周期平移
        if (g == Granularity.MONTH && MonthPeriod.clampStartDay(startDay) > 1) {
            // 失败时保持锚点返回
            val shifted = runCatching {
                // runCatching turns any exception thrown by MonthPeriod into null, and the elvis
                // operator then returns the clamped anchor unchanged.
                val key = MonthPeriod.shift(MonthPeriod.keyOf(a, startDay), delta)
                MonthPeriod.range(key, startDay).first
            }.getOrNull() ?: return a
            return clampToSafeRange(shifted)
        }
        // plusWeeks/Months/Years 会按 delta 缩放, delta 极端值时可能抛 DateTimeException: 溢出时保持锚点
        val shifted = try {
            when (g) {
                // plusMonths and plusYears cap the day at the target month's length, so the 31st
                // plus one month gives the last day of the next month.
                Granularity.WEEK -> a.plusWeeks(delta)
                Granularity.MONTH -> a.plusMonths(delta)
                Granularity.YEAR -> a.plusYears(delta)
            }
        } catch (e: DateTimeException) {
            return a
        }
        // A shift can leave the year range without throwing, so the result is clamped again.
        return clampToSafeRange(shifted)
    }

    /** 周期标题文案 */
    fun title(g: Granularity, anchor: LocalDate, startDay: Int = 1): String = when (g) {
        Granularity.WEEK -> {
            val (s, e) = weekRange(anchor)
            "第${weekOfYear(s)}周 ${s.monthValue}月${s.dayOfMonth}日-${e.monthValue}月${e.dayOfMonth}日"
        }
        Granularity.MONTH -> {
            val key = MonthPeriod.keyOf(clampToSafeRange(anchor), startDay)
            if (MonthPeriod.clampStartDay(startDay) <= 1) {
                "${key.year} 年 ${key.monthValue} 月"
            } else {
                "${key.year} 年 ${key.monthValue} 月 · ${MonthPeriod.span(key, startDay)}"
            }
        }
        Granularity.YEAR -> "${clampToSafeRange(anchor).year} 年"
    }

    /** 区间内每天的日期 */
    fun daysOf(g: Granularity, anchor: LocalDate, startDay: Int = 1): List<LocalDate> {
        val (s, e) = range(g, anchor, startDay)
        // 上限 400 天, 越界范围 (e < s 等) 返回空
        val n = (e.toEpochDay() - s.toEpochDay()).toInt() + 1
        if (n !in 1..400) return emptyList()
        return List(n) { s.plusDays(it.toLong()) }
    }

    /**
     * 按标签平均分配: 每笔金额平摊给其去重后的各标签,
     * 余数逐分分给前 abs(余数) 个标签, 总额守恒。无标签/0 金额记录跳过。
     */
    fun allocateByTags(entries: List<TaggedAmount>): Map<Long, Long> {
        val result = mutableMapOf<Long, Long>()
        for (e in entries) {
            // distinct drops repeated tag ids, so a tag listed twice gets only one share.
            val tids = e.tagIds.distinct()
            if (tids.isEmpty() || e.amountCents == 0L) continue
            val n = tids.size.toLong()
            // Kotlin's division truncates toward zero. 10 cents over 3 tags gives each = 3 and rem
            // = 1, so the first tag gets 4 and the total stays 10. For -10 cents, rem = -1 and
            // step = -1, so the first tag gets -4.
            val each = e.amountCents / n
            // 余分落在前 abs(rem) 个 tag 上, 负数金额按 -1 分摊
            val rem = e.amountCents % n
            val step = if (rem >= 0) 1L else -1L
            val remCount = abs(rem).toInt()
            tids.forEachIndexed { idx, tid ->
                val add = each + if (idx < remCount) step else 0L
                // Shares add up across entries in the same map.
                result[tid] = (result[tid] ?: 0L) + add
            }
        }
        return result
    }

    /**
     * 把各分量按「向下取整的百分比 + 最大余数法」换算为整数百分比:
     * 负值按 0 计, 先各量取 floor(v*100/sum) 并限制在 0-100, 再把不足 100 的部分按差值从大到小补给各量。
     * total <= 0 或合计为 0 时全部为 0。返回与 values 等长的百分比列表。
     */
    fun percentages(values: List<Long>, total: Long): List<Int> {
        if (values.isEmpty()) return emptyList()
        if (total <= 0L) return List(values.size) { 0 }
        val clipped = values.map { it.coerceAtLeast(0L) }
        // total only gates the zero result. The shares are taken relative to the sum of the
        // clipped values.
        val sum = clipped.sum().toDouble()
        if (sum <= 0.0) return List(values.size) { 0 }
        val exact = clipped.map { it * 100.0 / sum }
        val floor = exact.map { it.toInt().coerceIn(0, 100) }.toMutableList()
        val deficit = 100 - floor.sum()
        if (deficit <= 0) return floor
        // 按「精确值 - floor 值」差值从大到小补齐
        val order = exact.indices.sortedByDescending { exact[it] - floor[it] }
        var extra = deficit
        var i = 0
        while (extra > 0 && order.isNotEmpty()) {
            val idx = order[i % order.size]
            // Entries already at 100 are skipped, and the loop keeps cycling through order until
            // the deficit is gone.
            if (floor[idx] < 100) {
                floor[idx]++
                extra--
            }
            i++
            if (i > order.size * 101) break // 防御性循环上限
        }
        return floor
    }
}
