/*
 * Click handler that switches the picker's shown year by writing y into the shared state.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class MonthPickerYearPick(
    private val y: Int,
    private val year: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        year.value = y
    }
}
