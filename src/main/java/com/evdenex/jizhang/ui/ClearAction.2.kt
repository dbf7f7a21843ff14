package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

/**
 * Long-press handler for backspace; it always empties the expression.
 */
internal class ClearAction(
    private val expr: MutableState<ExprState>
) : () -> Unit {
    override fun invoke() {
        expr.value = Expr.clear()
    }
}
