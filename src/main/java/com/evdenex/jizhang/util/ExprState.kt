/*
 * Holds a calculator expression as committed signed cent amounts plus the segment still being
 * typed. From these it derives the running total and the text shown. Expr produces each new state,
 * and both derived values parse input through Money.parseToCents on every read.
 */
package com.evdenex.jizhang.util

import kotlin.math.abs

/**
 * 不可变的金额表达式。
 * `terms` 是已提交的有符号金额（分）。`input` 是一个不完整的当前段
 * （例如 “12.5”）。`pendingOp` 是作用于 input 的运算符。
 */
data class ExprState(
    val terms: List<Long> = emptyList(),
    val input: String = "",
    val pendingOp: Char = '+',
) {
    val totalCents: Long
        get() {
            val base = terms.sum()
            if (input.isBlank()) return base
            val cur = Money.parseToCents(input)
            return when {
                // With no committed terms pendingOp is ignored, which matches Expr.op never
                // negating the first segment. With terms [1250], input "3" and '-', the total is
                // 950.
                terms.isEmpty()           -> cur               // 第一段
                pendingOp == '-'          -> base - cur
                else                      -> base + cur
            }
        }

    /**
     * 给出类似于 “12.5 + 3 + 20 =” 的字符串。
     */
    val displayExpression: String
        get() {
            val sb = StringBuilder()
            // 渲染已提交的段
            terms.forEachIndexed { i, t ->
                val amountText = Money.format(abs(t))
                if (i == 0) {
                    sb.append(if (t < 0) "-$amountText" else amountText)
                } else {
                    // Negative committed terms print as a minus separator, so [1250, -300] renders
                    // as "12.50 - 3.00" because Money.format always keeps two decimals.
                    sb.append(if (t < 0) " - $amountText" else " + $amountText")
                }
            }
            // 渲染当前段
            if (input.isNotBlank()) {
                if (terms.isEmpty()) {
                    sb.append(input)
                } else {
                    sb.append(" $pendingOp $input =")
                }
            } else if (terms.isNotEmpty()) {
                // 还没有数字但已按下运算符：显示挂起的运算符。
                sb.append(" $pendingOp")
            }
            return sb.toString()
        }
}
