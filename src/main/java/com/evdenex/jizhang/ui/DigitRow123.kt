/*
 * Composable keyboard row that draws keys 1, 2 and 3, each replacing the shared expression state
 * through Expr.digit, and then a date key labelled by dateKeyLabel that only sets the date-picker
 * flag.
 */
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
    operator fun invoke(rowScope: RowScope) {
        // remember keeps one lambda across recompositions; it reads exprState.value at press time,
        // so each press works on the current expression.
        val onOne = remember {
            { exprState.value = Expr.digit(exprState.value, '1') }
        }
        KbDigit(rowScope, "1", onOne)
        val onTwo = remember {
            { exprState.value = Expr.digit(exprState.value, '2') }
        }
        KbDigit(rowScope, "2", onTwo)
        val onThree = remember {
            { exprState.value = Expr.digit(exprState.value, '3') }
        }
        KbDigit(rowScope, "3", onThree)
        // This key never changes the expression, and showing the picker is left to whatever
        // observes the flag.
        val onDate = remember {
            { showDatePickerState.value = true }
        }
        KbDate(rowScope, dateKeyLabel, onDate)
    }
}
