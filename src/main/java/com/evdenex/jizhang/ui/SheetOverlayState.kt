package com.evdenex.jizhang.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// 底部弹层「打开期间」全局单例：按打开层数计数，最后一层退出时撤销。
object SheetOverlayState {
    /** The open sheets' onDismiss, oldest first: its size is the number of open layers. */
    private val dismissals = ArrayList<() -> Unit>()

    var active by mutableStateOf(false)
        private set
    var dismiss: (() -> Unit)? by mutableStateOf(null)
        private set
    val SCRIM_ALPHA = 0.32f

    fun enter(onDismiss: () -> Unit) {
        // Each nested sheet adds a layer; the newest onDismiss is the one in use while it is open.
        dismissals.add(onDismiss)
        dismiss = onDismiss
        active = true
    }
    /** [onDismiss] is the one this sheet entered with; without it the newest one goes. */
    fun exit(onDismiss: (() -> Unit)? = null) {
        // Extra exit calls find no layer to remove.
        if (onDismiss == null) dismissals.removeLastOrNull() else dismissals.remove(onDismiss)
        active = dismissals.isNotEmpty()
        // The sheet left open underneath gets its own onDismiss back.
        dismiss = dismissals.lastOrNull()
    }

    /** 用户按下关闭时立刻置为非活动，不等 [exit]。 */
    fun beginClose() {
        active = false
    }
}
