/*
 * Click handler for one month cell that picks that month in the picker's shown year.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

import com.evdenex.jizhang.util.MonthView

import java.time.YearMonth

internal class MonthPickerMonthSelect(
    private val cell: MonthView.MonthCell,
    private val onPick: (YearMonth) -> Unit,
    private val year: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        // Cells marked future do nothing, and the year is read when clicked rather than when
        // built.
        if (!cell.future) {
            onPick(YearMonth.of(year.value, cell.month))
        }
    }
}
