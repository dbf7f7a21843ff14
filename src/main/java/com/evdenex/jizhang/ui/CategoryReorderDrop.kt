/*
 * Drop handler that hands the shared drag state, the reordered list and the store to
 * finishReorder, which receives all three together.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category

internal class CategoryReorderDrop(private val drag: DragBox, private val order: SnapshotStateList<Category>, private val store: AppStore) :
    () -> Unit {
    override fun invoke() {
        finishReorder(drag, order, store)
    }
}
