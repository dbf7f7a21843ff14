package com.evdenex.jizhang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

/** 1 2 3 与日期键。 */
internal class DigitRow123(
    private val dateKeyLabel: String,
    private val exprState: MutableState<ExprState>,
    private val showDatePickerState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(p1: RowScope) {
        val value = dateKeyLabel
        // The keyless remember creates each lambda once, and the lambda reads exprState when
        // tapped, so it always uses the latest expression.
        val value4 = remember {
            { exprState.value = Expr.digit(exprState.value, '1') }
        }
        KbDigit(p1, "1", value4)
        val value5 = remember {
            { exprState.value = Expr.digit(exprState.value, '2') }
        }
        KbDigit(p1, "2", value5)
        val value6 = remember {
            { exprState.value = Expr.digit(exprState.value, '3') }
        }
        KbDigit(p1, "3", value6)
        val value7 = remember {
            { showDatePickerState.value = true }
        }
        // The date key only opens the date picker and never edits the expression.
        KbDate(p1, value, value7)
    }
}
