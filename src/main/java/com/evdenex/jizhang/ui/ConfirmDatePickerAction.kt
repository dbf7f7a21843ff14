/*
 * Confirms the date picker: it stores the chosen day in dateEpoch, then closes the dialog.
 */
package com.evdenex.jizhang.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

internal class ConfirmDatePickerAction(
    private val dpState: DatePickerState,
    private val dateEpoch: MutableState<Long>,
    private val showDatePicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Selected millis are converted to a day count since the epoch.
        dpState.selectedDateMillis?.let { sel
            -> dateEpoch.value = sel / 86400000L
        }
        showDatePicker.value = false
    }
}
