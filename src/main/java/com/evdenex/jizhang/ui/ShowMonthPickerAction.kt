/*
 * Sets the shared showMonthPicker state to true each time it is invoked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class ShowMonthPickerAction(private val showMonthPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMonthPicker.value = true
    }
}
