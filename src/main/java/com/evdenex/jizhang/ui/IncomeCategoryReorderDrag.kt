/*
 * Turns each vertical drag delta into a moveReorder call with this row's DragBox, the live order
 * list and fallbackRowPx.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evdenex.jizhang.data.Category

/**
 * Identical to CategoryReorderDrag, forwarding each dy to moveReorder.
 */
internal class IncomeCategoryReorderDrag(private val drag: DragBox, private val order: SnapshotStateList<Category>, private val fallbackRowPx: Float) : (Float) -> Unit {
    override fun invoke(dy: Float) {
        moveReorder(drag, order, fallbackRowPx, dy)
    }
}
