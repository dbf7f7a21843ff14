/*
 * Income-list drop handler that, like the category one, gives finishReorder the shared drag state,
 * the reordered list and the store.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category

internal class IncomeCategoryReorderDrop(private val drag: DragBox, private val order: SnapshotStateList<Category>, private val store: AppStore) :
    () -> Unit {
    override fun invoke() {
        finishReorder(drag, order, store)
    }
}
