/*
 * Click handler for the minus key: it stores Expr.op of the current expression with the full-width
 * minus sign.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

internal class MinusAction(private val expr: MutableState<ExprState>) : Function0<Unit> {
    override fun invoke() {
        expr.value = Expr.op(expr.value, '－')
    }
}
