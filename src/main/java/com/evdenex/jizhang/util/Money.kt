/*
 * Converts between integer cent amounts and display or input strings. The formatters split the
 * absolute value into yuan and cents with integer division and add the sign afterwards.
 * parseToCents is the inverse, used by the expression calculator.
 */
package com.evdenex.jizhang.util

import kotlin.math.abs

/**
 * 统一的金额格式化。
 *
 * 约定：
 * - `format`    → “82.60”，“-25.30”（始终两位小数）。
 * - `formatTrim`→ “10”，“12.5”（去掉多余的尾随零）。
 * - `formatShort`→ “10”，“325.25”（整数时不带小数，否则两位小数；带符号）。
 * - `compact`   → “1.2k”，“3.4w”。
 * - `formatWithSymbol` → “¥82.60”。
 */
object Money {
    fun format(cents: Long): String {
        val neg = cents < 0
        val a = abs(cents)
        val s = "${a / 100}.${(a % 100).toString().padStart(2, '0')}"
        return if (neg) "-$s" else s
    }

    fun formatTrim(cents: Long): String {
        val neg = cents < 0
        val a = abs(cents)
        val w = a / 100
        val r = a % 100
        val s = when {
            // A cent part that is a multiple of ten keeps one digit: 1250 gives "12.5", while 1205
            // gives "12.05".
            r == 0L   -> "$w"
            r % 10L == 0L -> "$w.${r / 10L}"
            else -> "$w.${r.toString().padStart(2, '0')}"
        }
        return if (neg) "-$s" else s
    }

    fun formatWithSymbol(cents: Long): String = "¥" + format(cents)

    fun formatShort(cents: Long): String {
        val neg = cents < 0
        val a = abs(cents)
        val w = a / 100
        val r = a % 100
        val s = if (r == 0L) "$w" else "$w.${r.toString().padStart(2, '0')}"
        return if (neg) "-$s" else s
    }

    fun compact(cents: Long): String {
        // The amount passes through Double, and %.1f uses the default locale. 1234567 cents gives
        // "1.2w" and 12345 gives "123". Every negative amount falls to the last branch, which
        // truncates toward zero.
        val y = cents / 100.0
        return when {
            y >= 10000 -> "%.1fw".format(y / 10000)
            y >= 1000  -> "%.1fk".format(y / 1000)
            else       -> "${y.toLong()}"
        }
    }

    /** 解析 “12.5” → 1250 分，“12” → 1200。处理空白/无效字符串。 */
    fun parseToCents(input: String): Long {
        val cleaned = input.trim()
        if (cleaned.isEmpty() || cleaned == ".") return 0L
        val dot = cleaned.indexOf('.')
        val whole = if (dot >= 0) cleaned.substring(0, dot) else cleaned
        val wholeP = whole.ifBlank { "0" }
        val fracRaw = if (dot >= 0) cleaned.substring(dot + 1) else ""
        // The fraction is padded or cut to two digits without rounding, so "12.5" gives 50 and
        // "12.567" gives 56 cents. A part that cannot be parsed counts as 0.
        val frac = fracRaw.padEnd(2, '0').take(2)
        val wVal = wholeP.toLongOrNull() ?: 0L
        val fVal = frac.toLongOrNull() ?: 0L
        // The sign applies to the fraction too: "-1.5" gives -150 and "-0.5" gives -50.
        val v = abs(wVal) * 100 + fVal
        return if (cleaned.startsWith('-')) -v else v
    }

    /** 分→去掉 ".00" 的轻量字符串。 */
    fun centsToPlain(cents: Long): String {
        val a = abs(cents)
        val w = a / 100
        val r = a % 100
        // 1200 gives "12", 1250 gives "12.50" and -50 gives "-0.50".
        val s = if (r == 0L) "$w" else "$w.${r.toString().padStart(2, '0')}"
        return if (cents < 0) "-$s" else s
    }
}
