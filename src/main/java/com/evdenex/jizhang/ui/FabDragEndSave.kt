/*
 * Finishes a drag: clears dragging, then saves posPx to AppStore after fracX and fracY convert
 * each axis.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.evdenex.jizhang.data.AppStore

internal class FabDragEndSave(
    private val store: AppStore,
    private val dragging: MutableState<Boolean>,
    private val posPx: MutableState<Offset>,
    private val maxXPx: Float, private val minXPx: Float,
    private val maxYPx: Float, private val minYPx: Float,
) : () -> Unit {
    override fun invoke() {
        dragging.value = false
        // Bounds are passed max then min, the same order the constructor takes.
        store.setFabPos(fracX(maxXPx, minXPx, posPx.value.x),
                        fracY(maxYPx, minYPx, posPx.value.y))
    }
}
