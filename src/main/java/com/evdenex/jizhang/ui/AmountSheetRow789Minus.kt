/*
 * Draws one keypad row of the amount sheet: digit keys 7, 8 and 9, then a minus operator key, all
 * inside the given RowScope. Each key's click handler is built once and remembered, so later
 * passes reuse the same handler. Every handler holds the same expr state and only replaces
 * expr.value through Expr.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evdenex.jizhang.util.ExprState

internal class AmountSheetRow789Minus(
    private val expr: MutableState<ExprState>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The keyless remember builds each handler once and reads it back on later passes.
        val onSeven = remember { Key7Action(expr) }
        KbDigit(rowScope, "7", onSeven)
        val onEight = remember { Key8Action(expr) }
        KbDigit(rowScope, "8", onEight)
        val onNine = remember { Key9Action(expr) }
        KbDigit(rowScope, "9", onNine)
        val onMinus = remember { MinusAction(expr) }
        // The minus key goes through KbOp rather than KbDigit. It shows the full-width minus sign,
        // while MinusAction passes ASCII '-' to Expr.op.
        KbOp(rowScope, "－", onMinus)
    }
}
