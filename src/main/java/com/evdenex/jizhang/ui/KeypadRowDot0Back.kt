/*
 * Draws the last keypad row: decimal point, zero, backspace and confirm. The digit and backspace
 * keys edit the shared expression, while confirm hands the current total, the date state and the
 * save handler to CommitAction.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evdenex.jizhang.util.ExprState

internal class KeypadRowDot0Back(
    private val expr: MutableState<ExprState>,
    private val lastBackAt: MutableState<Long>,
    private val totalCents: Long,
    private val context: Context,
    private val onSave: (amt: Long, dateEpoch: Long) -> Unit,
    private val dateEpoch: MutableState<Long>
) {
    @Composable
    operator fun invoke(kbRow: RowScope) {
        // . 0 ⌫ ✓
                    KbDigit(kbRow, ".", onClick = remember(expr) { DotAction(expr) })
                    KbDigit(kbRow, "0", onClick = remember(expr) { Key0Action(expr) })
                    // ⌫：单击退一字符，320ms 内双击 / 长按清空
                    KbBack(
                        kbRow,
                        onTap = remember(expr) { BackspaceAction(lastBackAt, expr) },
                        onLongPress = remember(expr) { ClearAction(expr) }
                    )
                    // This action is not remembered, so a new CommitAction is built on each
                    // recomposition and carries the totalCents this row was given.
                    KbDone(kbRow, onClick = CommitAction(totalCents, context, onSave, dateEpoch))
    }
}
