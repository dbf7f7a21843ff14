/*
 * Keypad callback that passes the '-' operator to Expr.op and writes the resulting ExprState back
 * to the shared state.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

internal class MinusKeyAction(
    private val expr: MutableState<ExprState>
) : () -> Unit {
    override fun invoke() {
        expr.value = Expr.op(expr.value, '-')
    }
}
