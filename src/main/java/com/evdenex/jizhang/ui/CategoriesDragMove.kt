package com.evdenex.jizhang.ui

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class CategoriesDragMove(
    private val dragCb: State<(Float) -> Unit>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Consumed so other pointer handlers see this movement as already handled.
        change.consume()
        // Only the vertical part of the drag is passed on.
        dragCb.value.invoke(dragAmount.y)
    }
}
