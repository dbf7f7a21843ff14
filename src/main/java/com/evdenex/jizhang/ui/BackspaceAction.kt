/*
 * Handles backspace presses on the shared expression and uses lastBackAt to tell a single press
 * from a quick double press.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

internal class BackspaceAction(
    private val lastBackAt: MutableState<Long>,
    private val expr: MutableState<ExprState>
) : Function0<Unit> {
    override fun invoke() {
        val now = System.currentTimeMillis()
        // A second press within 320 ms clears the whole expression.
        if (now - lastBackAt.value < 320L) {
            expr.value = Expr.clear()
            // Example: presses at 1000 and 1200 ms are 200 apart, so the expression is cleared.
            // Resetting to 0 makes a third quick press a normal backspace.
            lastBackAt.value = 0L
            return
        }
        expr.value = Expr.backspace(expr.value)
        lastBackAt.value = now
    }
}
