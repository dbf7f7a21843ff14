package com.evdenex.jizhang.util

import kotlin.math.abs
import kotlin.math.exp

/**
 * 备注智能建议（纯算法，不依赖任何框架，便于单测）。
 *
 * 用「频次 + 金额接近度」双维度给候选打分：
 *   score = freqTerm * W_FREQ + amountTerm * W_AMOUNT
 *   freqTerm    = count / (count + 3)            — count=1 → 0.25；count=5 → 0.625
 *   amountTerm  = exp(-2 * |avgCents - amountCents| / max(amountCents, avgCents))
 *   amount 缺失 → amountTerm 退化为固定中性值 0.5（candidate 列表不消失）
 *
 * 同分时按 count DESC、last_epoch_day DESC、note ASC 排序。
 */
object NoteSuggest {

    /** 频次权重 */
    private const val W_FREQ: Double = 1.0
    /** 金额权重 */
    private const val W_AMOUNT: Double = 1.3

    /**
     * 将候选按分数降序排列，最多返回 [limit] 条。
     *
     * @param stats       候选统计
     * @param amountCents 当前正在输入的金额（cent）；≤ 0 视为未填，金额项退化为中性 0.5
     * @param limit       最多返回条数（默认 8）
     */
    fun rank(
        stats: List<NoteStat>,
        amountCents: Long,
        limit: Int = 8
    ): List<NoteStat> {
        if (stats.isEmpty() || limit <= 0) return emptyList()

        return stats
            .map { stat -> stat to score(stat, amountCents) }
            .sortedWith(
                compareByDescending<Pair<NoteStat, Double>> { it.second }
                    .thenByDescending { it.first.count }
                    .thenByDescending { it.first.lastEpochDay }
                    .thenBy { it.first.note }
            )
            .take(limit)
            .map { it.first }
    }

    private fun score(s: NoteStat, amountCents: Long): Double {
        // 频次项：count=1 → 0.25；count=5 → 0.625；无限趋近 1
        val freqTerm = s.count.toDouble() / (s.count + 3.0)
        // 金额项：差距越小越接近 1；amount 缺失时给中立值 0.5
        val amountTerm = if (amountCents <= 0L || s.avgCents <= 0L) {
            // A non-positive stored average is also treated as unknown.
            0.5
        } else {
            val maxBase = maxOf(amountCents, s.avgCents).toDouble()
            // Example: amount 1000 and average 800 give exp(-2 × 200 / 1000) = exp(-0.4) ≈ 0.67.
            // The difference never exceeds maxBase, so the term stays between exp(-2) ≈ 0.135 and
            // 1.
            exp(-2.0 * abs(s.avgCents - amountCents).toDouble() / maxBase)
        }
        return freqTerm * W_FREQ + amountTerm * W_AMOUNT
    }
}
