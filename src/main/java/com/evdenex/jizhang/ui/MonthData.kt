/*
 * Holds one month's day groups together with its expense and income totals as Long values.
 */
package com.evdenex.jizhang.ui

internal class MonthData(
    val groups: List<DayGroup>,
    val expense: Long,
    val income: Long,
)
