/*
 * Forwards each vertical drag delta to moveReorder, together with the shared drag state, the
 * mutable order list and a fallback row height in pixels.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evdenex.jizhang.data.Category

internal class CategoryReorderDrag(private val drag: DragBox, private val order: SnapshotStateList<Category>, private val fallbackRowPx: Float) : (Float) -> Unit {
    override fun invoke(dy: Float) {
        moveReorder(drag, order, fallbackRowPx, dy)
    }
}
