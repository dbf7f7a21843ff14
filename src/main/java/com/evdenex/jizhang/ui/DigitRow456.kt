/*
 * Composable keyboard row that draws keys 4, 5 and 6, each replacing the shared expression state
 * through Expr.digit, and then a plus key that goes through Expr.op.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

/** 4 5 6 与 ＋。 */
internal class DigitRow456(
    private val exprState: MutableState<ExprState>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Each handler is remembered once and reads the state when pressed, not when composed.
        val onFour = remember {
            { exprState.value = Expr.digit(exprState.value, '4') }
        }
        KbDigit(rowScope, "4", onFour)
        val onFive = remember {
            { exprState.value = Expr.digit(exprState.value, '5') }
        }
        KbDigit(rowScope, "5", onFive)
        val onSix = remember {
            { exprState.value = Expr.digit(exprState.value, '6') }
        }
        KbDigit(rowScope, "6", onSix)
        // The label is the full-width ＋, but the character handed to Expr.op is the ASCII '+'.
        val onPlus = remember {
            { exprState.value = Expr.op(exprState.value, '+') }
        }
        KbOp(rowScope, "＋", onPlus)
    }
}
