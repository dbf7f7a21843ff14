/*
 * One keypad row: keys 1 to 3 go through Expr.digit to the shared expression, and a date key
 * raises the picker flag.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

/** 键盘一行：1/2/3 + 日期键。 */
@Composable
fun RowScope.KeyRowWithDate(
    expr: MutableState<ExprState>,
    dateKeyLabel: String,
    showDatePicker: MutableState<Boolean>,
) {
    KbDigit(this, "1") { expr.value = Expr.digit(expr.value, '1') }
    KbDigit(this, "2") { expr.value = Expr.digit(expr.value, '2') }
    KbDigit(this, "3") { expr.value = Expr.digit(expr.value, '3') }
    // Only sets the flag to true; this row never clears it.
    KbDate(this, dateKeyLabel) { showDatePicker.value = true }
}
