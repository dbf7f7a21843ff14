/*
 * Callable key action that replaces the shared expression state with Expr.op's result for the
 * current state and the '-' operator.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

internal class MinusAction(
    private val exprState: MutableState<ExprState>,
) : () -> Unit {
    override fun invoke() {
        exprState.value = Expr.op(exprState.value, '-')
    }
}
