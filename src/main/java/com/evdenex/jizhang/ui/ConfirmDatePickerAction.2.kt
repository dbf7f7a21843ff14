package com.evdenex.jizhang.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

internal class ConfirmDatePickerAction(
    private val dpState: DatePickerState,
    private val dateEpoch: MutableState<Long>,
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Stores whole days since epoch: 172_800_000 ms gives 2. With no selection, the old date
        // stays.
        dpState.selectedDateMillis?.let { dateEpoch.value = it / 86_400_000L }
        showDatePicker.value = false
    }
}
