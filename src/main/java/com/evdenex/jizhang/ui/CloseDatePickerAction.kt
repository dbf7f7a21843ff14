/*
 * Callback that hides the date picker by writing false to its shared visibility flag.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class CloseDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}
