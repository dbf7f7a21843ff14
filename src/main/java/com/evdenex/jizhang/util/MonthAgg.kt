/*
 * Expands per-month sums into a fixed twelve-row list for display, filling months that have no
 * data with zeros.
 */
package com.evdenex.jizhang.util

/**
 * 月度聚合的纯逻辑。
 * 按月份整理 12 个月的总额。
 */
object MonthAgg {

    /** 某个月的支出/收入总额（分）。 */
    data class MonthRow(
        val month: Int,            // 1..12
        val incomeCents: Long,
        val expenseCents: Long,
    ) {
        val balanceCents: Long get() = incomeCents - expenseCents
        val hasData: Boolean get() = incomeCents != 0L || expenseCents != 0L
    }

    /**
     * 将 [sums]（月份 → (支出总额（分）, 收入总额（分）)）归一化为 12 行（1..12，
     * 无数据的月份填 0）。
     */
    fun monthRows(sums: Map<Int, Pair<Long, Long>>): List<MonthRow> =
        (1..12).map { m ->
            val (e, i) = sums[m] ?: (0L to 0L)
            // Each pair is read as (expense, income), so its second element becomes incomeCents.
            // Keys outside 1..12 are ignored.
            MonthRow(m, incomeCents = i, expenseCents = e)
        }
}
