/*
 * Callable handler feeding digit 8 into the shared expression.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

/** 把数字键 8 接到表达式。 */
class AppendDigit8(private val expr: MutableState<ExprState>) : () -> Unit {
    /**
     * Each call reads the latest state and stores Expr's result.
     */
    override fun invoke() { expr.value = Expr.digit(expr.value, '8') }
}
