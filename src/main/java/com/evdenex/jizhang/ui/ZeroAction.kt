/*
 * Click handler for the 0 key: it stores Expr.digit of the current expression with '0' back into
 * expr.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

internal class ZeroAction(private val expr: MutableState<ExprState>) : Function0<Unit> {
    override fun invoke() {
        expr.value = Expr.digit(expr.value, '0')
    }
}
