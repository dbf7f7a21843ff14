package com.evdenex.jizhang.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// 底部弹层「打开期间」全局单例：按打开层数计数，最后一层退出时撤销。
object SheetOverlayState {
    private var depth = 0

    var active by mutableStateOf(false)
        private set
    var dismiss: (() -> Unit)? by mutableStateOf(null)
        private set
    val SCRIM_ALPHA = 0.32f

    fun enter(onDismiss: () -> Unit) {
        // Each nested sheet raises depth; the newest onDismiss replaces any earlier one.
        depth++
        dismiss = onDismiss
        active = true
    }
    fun exit() {
        // Extra exit calls leave depth at zero rather than negative.
        if (depth > 0) depth--
        active = depth > 0
        if (!active) dismiss = null
    }

    /** 用户按下关闭时立刻置为非活动，不等 [exit]。 */
    fun beginClose() {
        active = false
    }
}
