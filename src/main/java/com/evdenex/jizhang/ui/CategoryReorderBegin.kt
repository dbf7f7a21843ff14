/*
 * Reorder-start handler that passes the row's id, the shared drag state, haptics and the version
 * captured at construction to beginReorder.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.evdenex.jizhang.data.Category

internal class CategoryReorderBegin(private val cat: Category, private val drag: DragBox, private val haptic: HapticFeedback, private val liveVer: Int) : () -> Unit {
    override fun invoke() {
        beginReorder(drag, haptic, liveVer, cat.id)
    }
}
