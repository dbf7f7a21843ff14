/*
 * Click handler for one week row that passes onPick the row's start epoch day.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.util.StatsLine

internal class WeekPickerRowPick(
    private val onPick: (Long) -> Unit,
    private val row: StatsLine.WeekRow
) : Function0<Unit> {
    override fun invoke() = onPick(row.startEpochDay)
}
