/*
 * Click handler that passes its fixed year y to onPick.
 */
package com.evdenex.jizhang.ui

internal class YearPickerYearPick(
    private val onPick: (Int) -> Unit,
    private val y: Int
) : Function0<Unit> {
    override fun invoke() = onPick(y)
}
