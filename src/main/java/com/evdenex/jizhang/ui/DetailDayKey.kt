/*
 * Keys each day group by its epoch-day number and ignores the index.
 */
package com.evdenex.jizhang.ui

internal object DetailDayKey : (Int, DayGroup) -> Any {
    override fun invoke(i: Int, g: DayGroup): Any = g.day.toEpochDay()
}
