/*
 * Click handler that sets the confirm-delete state to true when invoked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

private class ConfirmDeleteClicked(private val confirmDelete: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        confirmDelete.value = true
    }
}
