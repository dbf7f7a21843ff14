/*
 * Binds the floating button's drag gesture: start sets dragging, each move shifts posPx within the
 * pixel bounds, and end or cancel clears dragging and saves the position to AppStore.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import com.evdenex.jizhang.data.AppStore

/** 拖动释放后记录百分比 → 持久化 */
private suspend fun PointerInputScope.detectFabDrag(
    dragging: MutableState<Boolean>,
    store: AppStore,
    posPx: MutableState<Offset>,
    maxXPx: Float, minXPx: Float, maxYPx: Float, minYPx: Float,
) {
    // DragMove takes its bounds min-first, while both save handlers take them max-first.
    detectDragGestures(
        onDragStart = StartDrag(dragging),
        onDragEnd = FabDragEndSave(store, dragging, posPx, maxXPx, minXPx, maxYPx, minYPx),
        onDragCancel = FabDragCancelSave(store, dragging, posPx, maxXPx, minXPx, maxYPx, minYPx),
        onDrag = DragMove(minXPx, maxXPx, minYPx, maxYPx, posPx),
    )
}
