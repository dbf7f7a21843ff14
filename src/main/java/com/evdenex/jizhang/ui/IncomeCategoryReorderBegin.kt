/*
 * Matches the category reorder start: the captured income category's id, the drag state, haptics
 * and the captured version go to beginReorder.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.evdenex.jizhang.data.Category

internal class IncomeCategoryReorderBegin(private val cat: Category, private val drag: DragBox, private val haptic: HapticFeedback, private val liveVer: Int) : () -> Unit {
    override fun invoke() {
        beginReorder(drag, haptic, liveVer, cat.id)
    }
}
