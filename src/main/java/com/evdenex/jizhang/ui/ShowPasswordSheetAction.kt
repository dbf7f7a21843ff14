/*
 * Opens the password sheet by setting showPasswordSheet to true.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class ShowPasswordSheetAction(
    private val showPasswordSheet: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showPasswordSheet.value = true
    }
}
