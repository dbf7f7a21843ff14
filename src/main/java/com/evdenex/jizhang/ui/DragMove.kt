/*
 * Moves the floating button by each drag delta within fixed pixel bounds.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragMove(
    private val minXPx: Float, private val maxXPx: Float,
    private val minYPx: Float, private val maxYPx: Float,
    private val posPx: MutableState<Offset>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        // Each axis adds its delta and clamps on its own: with maxXPx 320, x 300 plus delta 50
        // stays at 320 while y still moves.
        posPx.value = Offset(
            (posPx.value.x + offset.x).coerceIn(minXPx, maxXPx),
            (posPx.value.y + offset.y).coerceIn(minYPx, maxYPx)
        )
    }
}
