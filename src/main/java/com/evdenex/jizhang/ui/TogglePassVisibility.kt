package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

private class TogglePassVisibility(private val showPassDelegate: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        // This inverts the current flag, so each call switches between shown and hidden.
        setShowPass(showPassDelegate, !isShowPass(showPassDelegate))
    }
}
