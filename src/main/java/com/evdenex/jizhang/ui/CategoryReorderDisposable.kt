package com.evdenex.jizhang.ui

import androidx.compose.runtime.DisposableEffectResult

// Resets any in-progress drag when the list leaves composition
internal class CategoryReorderDisposable(private val drag: DragBox) : DisposableEffectResult {
    /**
     * All three fields are cleared so no stale drag state survives.
     */
    override fun dispose() {
        drag.draggingId = null
        drag.offsetY = 0f
        drag.frozenVer = null
    }
}
