/*
 * Keypad row: keys 4 to 6 go through Expr.digit and a plus key through Expr.op, each replacing the
 * shared expression.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

/** 键盘一行：4/5/6 + ＋。 */
@Composable
fun RowScope.KeyRowWithPlus(expr: MutableState<ExprState>) {
    KbDigit(this, "4") { expr.value = Expr.digit(expr.value, '4') }
    KbDigit(this, "5") { expr.value = Expr.digit(expr.value, '5') }
    KbDigit(this, "6") { expr.value = Expr.digit(expr.value, '6') }
    // The label is a full-width plus, but Expr receives the ASCII '+'.
    KbOp(this, "＋") { expr.value = Expr.op(expr.value, '+') }
}
