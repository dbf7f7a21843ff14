/*
 * Click handler that resets the shared expression to Expr.clear(), whatever the expression
 * currently holds.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

/**
 * Long-press handler for backspace; it always empties the expression.
 */
internal class ClearAction(private val expr: MutableState<ExprState>) : Function0<Unit> {
    override fun invoke() {
        expr.value = Expr.clear()
    }
}
