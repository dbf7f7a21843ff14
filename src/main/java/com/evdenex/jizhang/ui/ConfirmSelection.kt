/*
 * Hands the selection state's current set to onConfirm, reading it at call time, not at
 * construction.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

private class ConfirmSelection(
    private val onConfirm: (Set<Long>) -> Unit,
    private val selection: MutableState<Set<Long>>,
) : Function0<Unit> {
    override fun invoke() {
        onConfirm(selection.value)
    }
}
