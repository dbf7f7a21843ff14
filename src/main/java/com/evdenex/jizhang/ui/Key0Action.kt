/*
 * Keypad callback that passes the digit '0' to Expr.digit and stores the returned ExprState back
 * into the shared state.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

internal class Key0Action(
    private val expr: MutableState<ExprState>
) : () -> Unit {
    override fun invoke() {
        expr.value = Expr.digit(expr.value, '0')
    }
}
