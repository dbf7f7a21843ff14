/*
 * Turns already aggregated sums and transactions into display rows for charts, rankings,
 * drill-down lists and week pickers, without recomputing any aggregate. pointsFor and xTicks pick
 * days and months the same way, through Stats.daysOf, MonthPeriod.range, startDay and the until
 * cutoff, so tick labels line up with the plotted points. rankRows uses pctText for its
 * percentages, catTxRows builds drill-down rows, and weekRows walks back from today one week at a
 * time. No state is kept between calls.
 */
package com.evdenex.jizhang.util

import com.evdenex.jizhang.data.Tx
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale

/**
 * 统计页的纯函数数据管线：把一组已算好的聚合值转换为展示行，不触 Android，单测只需构造入参。
 * 折线图按周/月/年展开为按天/按月点序列。
 */
object StatsLine {

    /**
     * 一个折线图数据点：[value] 是该点的金额（分），[label] 是 x 轴短标签。
     */
    data class LinePoint(val value: Long, val label: String)

    /**
     * 按粒度把 dailySums / monthSumsMap 两组已算好的聚合值展开为折线图点序列。
     * 纯函数：不重算任何聚合，只把已持有的数按周/月/年重新分组+补 0。
     *
     * @param granularity 周/月/年粒度
     * @param anchor    周/月粒度的锚点日（决定展开哪一段）
     * @param dailySums 【日维度】epochDay → 当日支出合计（分），周/月模式展开用
     * @param monthSumsMap 【月维度】月号(1..12) → 当月支出合计（分），年模式展开用
     * @param until 截止日（含），晚于它的点不列出；null 表示不截断
     * @param startDay 预算起始日，折线展开按自然月按起始日时用 [MonthPeriod]
     */
    fun pointsFor(
        granularity: Granularity,
        anchor: LocalDate,
        dailySums: Map<Long, Long>,
        monthSumsMap: Map<Int, Long>,
        until: LocalDate? = null,
        startDay: Int = 1
    ): List<LinePoint> = when (granularity) {
        /**
         * Days come from Stats.daysOf for the anchor's period, and days after until are dropped. A
         * day missing from dailySums plots as 0, and its label is month/day, e.g. "4/14".
         */
        Granularity.WEEK, Granularity.MONTH ->
            Stats.daysOf(granularity, anchor, startDay)
                .filter { until == null || !it.isAfter(until) }
                .map { d -> LinePoint(dailySums[d.toEpochDay()] ?: 0L, "${d.monthValue}/${d.dayOfMonth}") }
        /**
         * A month is dropped only when until falls in year y and that month's period, as
         * MonthPeriod.range gives it for startDay, begins after until. In any other year all
         * twelve months stay, and a month missing from monthSumsMap plots as 0.
         */
        Granularity.YEAR -> {
            // The year is taken exactly as xTicks takes it, so both list the same months.
            val y = Stats.clampToSafeRange(anchor).year
            (1..12)
                .filter { m ->
                    until == null || y != until.year || !MonthPeriod.range(YearMonth.of(y, m), startDay).first.isAfter(until)
                }
                .map { m -> LinePoint(monthSumsMap[m] ?: 0L, "${m}月") }
        }
    }

    /**
     * Returns -1 for an empty list. Among equal maxima, maxBy keeps the first index.
     */
    fun maxIndex(points: List<LinePoint>): Int =
        if (points.isEmpty()) -1 else points.indices.maxBy { points[it].value }

    /** 最高点其 [LinePoint]；空点序列返回 null。 */
    fun maxPoint(points: List<LinePoint>): LinePoint? = maxIndex(points).takeIf { it >= 0 }?.let { points[it] }

    /** 点序列金额（分）之和。 */
    fun sum(points: List<LinePoint>): Long = points.sumOf { it.value }

    /**
     * 日均支出（分）。按一段连续时间的总支出（分）与天数，返回四舍五入的日均（分）。
     * 天数 <= 0 → 0 兜底（防除零）；四舍五入避免截断让日均偏低。
     */
    fun avgPerDay(total: Long, days: Int): Long {
        if (days <= 0) return 0
        // Rounds rather than truncates: total 1000 over 3 days is 333.33, which becomes 333. Total
        // 5 over 2 days is 2.5, which Math.round rounds up to 3.
        return (total.toDouble() / days).let { Math.round(it) }
    }

    /**
     * 占比文案。把“某分类/某周期金额占周期总金额的百分比”格式化为单位带 % 的文本：`"32.5%"`，
     * 一位小数，`Locale.US` 格式保证 `.` 为小数点。`total` <= 0 或 `part` <= 0 → `"0.0%"`，
     * 避免除零。
     */
    fun pctText(part: Long, total: Long): String = if (total <= 0L || part <= 0L) "0.0%" else
        String.format(Locale.US, "%.1f%%", part * 100.0 / total)

    // ── 分类 Top 排行 ─────────────────────────────────────────────────

    /**
     * 一条分类排行展示行：[iconKey] 是图标键，[name] 是分类名，[value] 是该分类的金额（分），
     * [pctText] 是占总额百分比文本（`"32.5%"`），[ratio] 是归一化占比条比例（[0,1]，
     * 供水平占比条宽度）。[categoryId] 供点行下钻。
     */
    data class RankRow(
        val categoryId: Long,
        val name: String,
        val iconKey: String,
        val value: Long,
        val pctText: String,
        val ratio: Float
    )

    /**
     * 把一组 (categoryId, sum) + 分类元数据 → 展示排行行。
     *
     * 要点：
     *  - 金额 <= 0 的项排除，其余按金额降序排列。
     *  - 占比 = 该项金额 / 全部正金额项之和。
     *  - [ratio] = sum/maxSum（最大项 == 1.0），供占比条归一化缩放。
     *  - [limit] > 0 时只取前 limit 行，否则全量。
     */
    fun rankRows(
        sums: List<Pair<Long, Long>>,
        nameOf: (Long) -> String,
        iconOf: (Long) -> String,
        limit: Int = 5
    ): List<RankRow> {
        // Non-positive sums are removed before the total and the maximum are taken, so they
        // neither appear as rows nor lower the other percentages.
        val list = sums.filter { it.second > 0 }.sortedByDescending { it.second }
        if (list.isEmpty()) return emptyList()
        // The total covers every positive item, not only the rows kept by limit, so shown
        // percentages can add up to less than 100%. For sums 600, 300 and 100 with limit 2, the
        // rows read "60.0%" and "30.0%".
        val total = list.sumOf { it.second }
        // After the descending sort the first item is the largest, so ratio is 1.0 for it and
        // 300/600 = 0.5 for the next in the example above.
        val maxSum = list.first().second
        // A limit of 0 or less keeps every row.
        return list.take(if (limit > 0) limit else list.size).map {
            RankRow(
                categoryId = it.first,
                name = nameOf(it.first),
                iconKey = iconOf(it.first),
                value = it.second,
                pctText = pctText(it.second, total),
                ratio = if (maxSum > 0) (it.second.toFloat() / maxSum).coerceIn(0f, 1f) else 0f
            )
        }
    }

    // ── 分类下钻明细 ──────────────────────────────────────────────────

    /**
     * 一条分类下钻明细行，合并了备注/分类、标签数、图片标识等展示信息。
     */
    data class CatTxRow(
        val txId: Long,
        val monthDay: String,
        val weekday: String,
        val title: String,
        val sub: String,
        val amountCents: Long,
        val type: Int
    )

    /**
     * 分类下钻明细：按金额降序排列。标题为备注，备注为空白时用分类名；
     * 副标题以 " · " 连接分类名、图片凭证标识和标签数。
     */
    fun catTxRows(
        txs: List<Tx>,
        catName: String,
        tagCountOf: (Long) -> Int
    ): List<CatTxRow> = txs.sortedByDescending { it.amountCents }.map { tx ->
        val d = LocalDate.ofEpochDay(tx.dateEpochDay)
        // The subtitle always starts with the category name, and the other parts are added only
        // when present, e.g. "catName · 有图片凭证 · 2 个标签".
        val parts = ArrayList<String>(3)
        parts.add(catName)
        if (tx.images.isNotEmpty()) parts.add("有图片凭证")
        // tagCountOf is called once per transaction.
        val tagCount = tagCountOf(tx.id)
        if (tagCount > 0) parts.add("$tagCount 个标签")
        CatTxRow(
            txId = tx.id,
            monthDay = "${d.monthValue}/${d.dayOfMonth}",
            weekday = Dates.weekdayCn(d),
            title = tx.note.ifBlank { catName },
            sub = parts.joinToString(" · "),
            amountCents = tx.amountCents,
            type = tx.type
        )
    }

    /**
     * x 轴刻度标签：取首、中、末三点（去重）。周/月粒度为日号，年粒度为 "N月"。
     * 与 [pointsFor] 同样按 [until] 截断。
     */
    fun xTicks(
        granularity: Granularity, anchor: LocalDate,
        until: LocalDate? = null, startDay: Int = 1
    ): List<String> = when (granularity) {
        Granularity.WEEK, Granularity.MONTH -> {
            val days = Stats.daysOf(granularity, anchor, startDay)
                .filter { until == null || !it.isAfter(until) }
            // With 31 days the indices are 0, 15 and 30. With 2 days they are 0, 0 and 1, and
            // distinct leaves two labels.
            if (days.isEmpty()) emptyList()
            else listOf(0, (days.size - 1) / 2, days.size - 1).distinct()
                .map { days[it].dayOfMonth.toString() }
        }
        Granularity.YEAR -> {
            val y = Stats.clampToSafeRange(anchor).year
            // Uses the same filter as pointsFor, so the ticks cover exactly the plotted months.
            val months = (1..12)
                .filter { m ->
                    until == null || y != until.year || !MonthPeriod.range(YearMonth.of(y, m), startDay).first.isAfter(until)
                }
            // With 4 months kept, the middle index is (4-1)/2 = 1, so the ticks are the first
            // month, the second month and the fourth month.
            if (months.isEmpty()) emptyList()
            else listOf("${months.first()}月", "${months[(months.size - 1) / 2]}月", "${months.last()}月").distinct()
        }
    }

    /** 一条周列表行：[startEpochDay]/[endEpochDay] 是该周（周一至周日）的 epochDay 区间，
     *  [label] 是展示文本（`"第16周  4月14日 – 4月20日"`），[hasData] 标记该周是否有数据。*/
    data class WeekRow(val startEpochDay: Long, val endEpochDay: Long, val label: String, val hasData: Boolean)

    /**
     * 周列表行：从今日所在周起逐周向前，直到最早交易所在周或达到 [maxWeeks]。
     * 每行区间为周一至周日。
     *
     * @param earliestEpochDay 最早交易 epochDay（用于列表下界）
     * @param today 今天（决定列表从哪一周开始）
     * @param hasData 判该周有无数据的回调（参数为周一、周日的 epochDay）
     * @param maxWeeks 最多列几周（默认 104）
     */
    fun weekRows(
        earliestEpochDay: Long, today: LocalDate,
        hasData: (Long, Long) -> Boolean,
        maxWeeks: Int = 104
    ): List<WeekRow> {
        /**
         * dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so a Thursday steps back 3 days.
         */
        var monday = today.minusDays((today.dayOfWeek.value - 1).toLong())
        /**
         * The earliest date is also moved back to its Monday, so the week containing it is still
         * listed.
         */
        val minMonday = LocalDate.ofEpochDay(earliestEpochDay)
            .minusDays((LocalDate.ofEpochDay(earliestEpochDay).dayOfWeek.value - 1).toLong())
        val rows = ArrayList<WeekRow>()
        /**
         * If the earliest date falls after today's week, the loop never runs and the list is
         * empty.
         */
        while (!monday.isBefore(minMonday) && rows.size < maxWeeks) {
            val sunday = monday.plusDays(6)
            val s = monday.toEpochDay()
            // e is the earlier of Sunday and today and is used only by the stop check. The row and
            // the hasData call still use the full Sunday.
            val e = (if (sunday.toEpochDay() > today.toEpochDay()) today else sunday).toEpochDay()
            // The label always shows the full Monday to Sunday range, even for the current week.
            val label = "第${Stats.weekOfYear(monday)}周  ${monday.monthValue}月${monday.dayOfMonth}日 – ${sunday.monthValue}月${sunday.dayOfMonth}日"
            rows += WeekRow(s, sunday.toEpochDay(), label, hasData(s, sunday.toEpochDay()))
            monday = monday.minusWeeks(1)
            // 区间末端（周日与今日中较早者）早于周一时停止
            if (e < s) break
        }
        /**
         * Rows are ordered newest week first.
         */
        return rows
    }

}
