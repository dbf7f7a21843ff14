/*
 * Closes the extra clear confirmation by resetting askConfirm and leaves the password and the
 * selections unchanged.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class CloseConfirmAction(
    private val askConfirm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        askConfirm.value = false
    }
}
