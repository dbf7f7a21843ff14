/*
 * Applies calculator keypad presses to an ExprState and returns a new state each time. op moves
 * the typed segment into terms, and isValid accepts only a positive total.
 */
package com.evdenex.jizhang.util

/**
 * ExprState 上的纯输入辅助（数字/小数点/退格/运算符）。
 */
object Expr {

    /**
     * After a dot only two fraction digits fit, so "12.53" takes no more. Before a dot, a lone "0"
     * is replaced and the whole part stops at 9 characters.
     */
    fun digit(s: ExprState, d: Char): ExprState {
        val cur = s.input
        if (cur.contains('.')) {
            val frac = cur.substringAfter('.')
            return if (frac.length >= 2) s else s.copy(input = cur + d)
        }
        if (cur == "0") return s.copy(input = if (d == '0') "0" else "$d")
        if (cur.length >= 9) return s
        return s.copy(input = cur + d)
    }

    fun dot(s: ExprState): ExprState =
        if (s.input.contains('.')) s
        else s.copy(input = if (s.input.isEmpty()) "0." else s.input + ".")

    fun backspace(s: ExprState): ExprState =
        if (s.input.isNotEmpty()) s.copy(input = s.input.dropLast(1)) else s

    fun clear(): ExprState = ExprState()

    /** 提交当前段并应用待处理运算符，开始新段。 */
    fun op(s: ExprState, sign: Char): ExprState {
        if (s.input.isBlank()) {
            // 在空段后按运算符：切换 pendingOp。
            return s.copy(pendingOp = sign)
        }
        // Only later segments take the minus: terms [1250], input "3" and pending '-' commit
        // [1250, -300], while a first segment stays positive.
        var committed = Money.parseToCents(s.input)
        if (s.terms.isNotEmpty() && s.pendingOp == '-') committed = -committed
        return ExprState(terms = s.terms + committed, input = "", pendingOp = sign)
    }

    fun isValid(s: ExprState): Boolean = s.totalCents > 0
}
