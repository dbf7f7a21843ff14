package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

private class ConfirmDeleteClicked(private val confirmDeleteDelegate: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        // This only raises the confirmation flag; nothing is deleted here.
        confirmDeleteDelegate.value = true
    }
}
