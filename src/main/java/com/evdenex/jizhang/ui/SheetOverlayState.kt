package com.evdenex.jizhang.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// 底部弹层「打开期间」全局单例：按打开层数计数，最后一层退出时撤销。
object SheetOverlayState {
    private var depth = 0
    /** The open sheets' onDismiss, oldest first. */
    private val dismissals = ArrayList<() -> Unit>()

    var active by mutableStateOf(false)
        private set
    var dismiss: (() -> Unit)? by mutableStateOf(null)
        private set
    val SCRIM_ALPHA = 0.32f

    fun enter(onDismiss: () -> Unit) {
        // Each nested sheet raises depth; the newest onDismiss is the one in use while it is open.
        depth++
        dismissals.add(onDismiss)
        dismiss = onDismiss
        active = true
    }
    /** [onDismiss] is the one this sheet entered with; without it the newest one goes. */
    fun exit(onDismiss: (() -> Unit)? = null) {
        // Extra exit calls leave depth at zero rather than negative.
        if (depth > 0) depth--
        if (onDismiss == null) dismissals.removeLastOrNull() else dismissals.remove(onDismiss)
        active = depth > 0
        // The sheet left open underneath gets its own onDismiss back.
        dismiss = if (active) dismissals.lastOrNull() else null
    }

    /** 用户按下关闭时立刻置为非活动，不等 [exit]。 */
    fun beginClose() {
        active = false
    }
}
