package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.evdenex.jizhang.data.AppStore

internal class FabDragCancelSave(
    private val store: AppStore,
    private val dragging: MutableState<Boolean>,
    private val posPx: MutableState<Offset>,
    private val maxXPx: Float, private val minXPx: Float,
    private val maxYPx: Float, private val minYPx: Float,
) : () -> Unit {
    /**
     * Used for drag cancel. It does the same as FabDragEndSave, so a cancelled drag still saves
     * where the button stopped.
     */
    override fun invoke() {
        dragging.value = false
        store.setFabPos(fracX(maxXPx, minXPx, posPx.value.x),
                        fracY(maxYPx, minYPx, posPx.value.y))
    }
}
