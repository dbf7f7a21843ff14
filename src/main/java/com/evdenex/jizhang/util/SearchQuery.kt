package com.evdenex.jizhang.util

import com.evdenex.jizhang.data.TxType
import java.time.LocalDate

/**
 * SearchQuery —— 搜索全局语义的纯逻辑层(无 Android 依赖，便于单测)。
 *  - normalize:关键词归一(trim)
 *  - escapeLike:转义 SQL LIKE 通配(\ % _)，配合 ESCAPE '\'
 *  - matches:基于 备注/分类名 的内存过滤(用于混合搜索结果再过滤)
 *  - highlightRanges:备注命中区间(供黄高亮)
 *  - typeForSegment:收/支分段 → type 值
 *  - AmountBucket + amountBucket:金额快捷带 → [minCents, maxCents] 闭区间
 *  - timeRange:时间范围键 → (startDay, endDay) 闭区间
 *  - pushRecent:最近搜索 MRU 沉淀，上限 [MAX_RECENT]
 */
object SearchQuery {

    data class AmountBucket(
        val key: String,
        val label: String,
        /** 含下界(cents)，null 表示不限 */
        val minCents: Long?,
        /** 含上界(cents)，null 表示不限 */
        val maxCents: Long?,
    )

    data class TimeShortcut(val key: String, val label: String)

    /** 最近搜索上限 */
    const val MAX_RECENT = 10

    /** 归一关键词：trim；空串表示"不过滤" */
    fun normalize(raw: String?): String = raw?.trim() ?: ""

    /**
     * 转义 SQL LIKE：在反斜杠、% 与 _ 前加反斜杠。
     */
    fun escapeLike(s: String): String {
        // Backslash is escaped too, so an escape inserted here can't pair with a user's backslash;
        // "50%_a" becomes "50\%\_a".
        val sb = StringBuilder(s.length + 8)
        for (ch in s) {
            when (ch) {
                '\\', '%', '_' -> {
                    sb.append('\\')
                    sb.append(ch)
                }
                else -> sb.append(ch)
            }
        }
        return sb.toString()
    }

    /**
     * 内存过滤：关键词不区分大小写命中备注或分类名任一即真。
     * keyword 为空(trim 后为空) 恒真。
     */
    fun matches(note: String?, categoryName: String?, keyword: String): Boolean {
        // Only the keyword is trimmed; note and category name are matched as stored.
        val kw = keyword.trim()
        if (kw.isEmpty()) return true
        return (note ?: "").contains(kw, ignoreCase = true) ||
            (categoryName ?: "").contains(kw, ignoreCase = true)
    }

    /**
     * 计算备注中关键词命中区间(黄高亮)。
     * @return 闭开区间 IntRange(start, endExclusive) 列表，按出现顺序、不重叠。
     */
    fun highlightRanges(text: String, keyword: String): List<IntRange> {
        val kw = keyword.trim()
        // An empty keyword gives no highlight here, although matches() treats it as matching
        // everything.
        if (kw.isEmpty() || text.isEmpty() || kw.length > text.length) return emptyList()
        val out = ArrayList<IntRange>()
        var from = 0
        // This is the last start where the keyword still fits, which keeps regionMatches within
        // bounds.
        val limit = text.length - kw.length
        while (from <= limit) {
            if (text.regionMatches(from, kw, 0, kw.length, ignoreCase = true)) {
                out += from until (from + kw.length)
                // Jump past the match so ranges never overlap: "aaa" with "aa" yields only 0 until
                // 2.
                from += kw.length
            } else {
                from++
            }
        }
        return out
    }

    /** 收/支分段 → type 值；1→0，2→1，其余返回 null(不过滤) */
    fun typeForSegment(index: Int): Int? = when (index) {
        1 -> TxType.EXPENSE
        2 -> TxType.INCOME
        else -> null
    }

    /**
     * 金额快捷带固定分档(从高到低)。
     * minCents 含下界、maxCents 含上界；null 表示不限。
     */
    fun amountBuckets(): List<AmountBucket> = listOf(
        AmountBucket("ge1000", "≥ ¥1000", 100_000L, null),
        AmountBucket("100to1000", "¥100~1000", 10_000L, 99_999L),
        AmountBucket("lt100", "< ¥100", null, 9_999L),
    )

    /**
     * A null or unknown key returns null, meaning no amount filter.
     */
    fun amountBucket(key: String?): AmountBucket? = amountBuckets().firstOrNull { it.key == key }

    /** 时间快捷带 */
    fun timeShortcuts(): List<TimeShortcut> = listOf(
        TimeShortcut("today", "今天"),
        TimeShortcut("week", "本周"),
        TimeShortcut("month", "本月"),
    )

    /**
     * 计算时间快捷 → (startDay, endDay) epochDay 闭区间，"month" 按 startDay 经 MonthPeriod 计算。
     * "week" 按 ISO 周一为周起始(本周)；未知键返回 null。
     * @param startDay 月起始日，1 表示自然月。
     */
    fun timeRange(key: String?, today: LocalDate, startDay: Int = 1): Pair<Long, Long>? = when (key) {
        "today" -> today.toEpochDay() to today.toEpochDay()
        "week" -> {
            // dayOfWeek.value is 1 for Monday to 7 for Sunday, so a Sunday steps back 6 days.
            val monday = today.minusDays((today.dayOfWeek.value - 1).toLong())
            monday.toEpochDay() to monday.plusDays(6).toEpochDay()
        }
        "month" -> {
            val r = MonthPeriod.range(MonthPeriod.keyOf(today, startDay), startDay)
            r.first.toEpochDay() to r.second.toEpochDay()
        }
        else -> null
    }

    /**
     * 最近搜索 MRU 沉淀：把 [query](归一后非空)置顶，去重(忽略大小写)，
     * 保留最新 [MAX_RECENT] 条。空白 query 不入。
     */
    fun pushRecent(history: List<String>, query: String): List<String> {
        val q = query.trim()
        if (q.isEmpty()) return history
        val out = ArrayList<String>(history.size + 1)
        out += q
        for (item in history) {
            // A case-insensitive duplicate is dropped, so the new spelling replaces an older
            // "Food" entry at the top.
            if (!item.equals(q, ignoreCase = true) && out.size < MAX_RECENT) {
                out += item
            }
        }
        return out.take(MAX_RECENT)
    }
}
