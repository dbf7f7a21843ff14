package com.evdenex.jizhang.ui

import androidx.compose.runtime.DisposableEffectResult

// Clears any drag in progress when the list leaves composition
class TagReorderDispose(
    private val drag: DragBox,
) : DisposableEffectResult {
    /**
     * All three fields are reset, so no offset or frozen version outlives the list.
     */
    override fun dispose() {
        drag.draggingId = null
        drag.offsetY = 0f
        drag.frozenVer = null
    }
}
