/*
 * Draws one keypad row with the keys 7, 8, 9 and minus into the caller's RowScope. Each key gets
 * an action object that rewrites the shared expression state.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evdenex.jizhang.util.ExprState

internal class KeypadRow789Minus(
    private val expr: MutableState<ExprState>
) {
    @Composable
    operator fun invoke(kbRow: RowScope) {
        // 7 8 9 －
                    KbDigit(kbRow, "7", onClick = remember(expr) { Key7Action(expr) })
                    // Because remember is keyed on expr, each action instance is kept across
                    // recompositions until a different state holder is passed in.
                    KbDigit(kbRow, "8", onClick = remember(expr) { Key8Action(expr) })
                    KbDigit(kbRow, "9", onClick = remember(expr) { Key9Action(expr) })
                    KbOp(kbRow, "－", onClick = remember(expr) { MinusKeyAction(expr) })
    }
}
