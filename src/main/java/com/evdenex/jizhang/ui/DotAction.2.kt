package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

internal class DotAction(
    private val expr: MutableState<ExprState>
) : () -> Unit {
    /**
     * Hands the current state to Expr.dot and stores what it returns.
     */
    override fun invoke() {
        expr.value = Expr.dot(expr.value)
    }
}
