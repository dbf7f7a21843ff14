/*
 * Callable handler feeding digit 7 into the shared expression.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

/** 把数字键 7 接到表达式。 */
class AppendDigit7(private val expr: MutableState<ExprState>) : () -> Unit {
    /**
     * Each call reads the latest state and stores Expr's result.
     */
    override fun invoke() { expr.value = Expr.digit(expr.value, '7') }
}
