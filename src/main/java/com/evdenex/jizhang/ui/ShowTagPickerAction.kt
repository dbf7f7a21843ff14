/*
 * Action that only sets the tag-picker visibility flag to true; showing the picker depends on
 * observers of that state.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class ShowTagPickerAction(
    private val showTagPickerState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTagPickerState.value = true
    }
}
