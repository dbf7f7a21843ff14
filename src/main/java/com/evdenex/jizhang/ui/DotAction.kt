/*
 * Click handler for the decimal point: it replaces expr with Expr.dot applied to the current
 * value.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

internal class DotAction(private val expr: MutableState<ExprState>) : Function0<Unit> {
    override fun invoke() {
        expr.value = Expr.dot(expr.value)
    }
}
