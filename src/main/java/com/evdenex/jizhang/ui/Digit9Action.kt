/*
 * Private callable key action that swaps the shared expression state for Expr.digit's result on
 * the current state and the digit 9.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState

private class Digit9Action(
    private val exprState: MutableState<ExprState>,
) : () -> Unit {
    override fun invoke() {
        exprState.value = Expr.digit(exprState.value, '9')
    }
}
