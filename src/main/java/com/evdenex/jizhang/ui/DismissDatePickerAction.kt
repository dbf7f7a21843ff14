/*
 * Closes the date picker by clearing its visibility flag and leaves dateEpoch unchanged.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class DismissDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showDatePicker.value = false
    }
}
