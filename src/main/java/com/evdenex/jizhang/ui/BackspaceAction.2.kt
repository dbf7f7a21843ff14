package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

internal class BackspaceAction(
    private val lastBackAt: MutableState<Long>,
    private val expr: MutableState<ExprState>
) : () -> Unit {
    override fun invoke() {
        val now = System.currentTimeMillis()
        // A second tap within 320 ms clears everything. Resetting to 0 makes the next tap a plain
        // backspace.
        if (now - lastBackAt.value < 320) {
            expr.value = Expr.clear()
            lastBackAt.value = 0L
        } else {
            expr.value = Expr.backspace(expr.value)
            lastBackAt.value = now
        }
    }
}
