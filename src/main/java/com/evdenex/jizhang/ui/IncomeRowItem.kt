/*
 * Draws one income category row in a lazy list, with tap-to-edit and drag-to-reorder. The host
 * passes the shown items, the income list, the shared drag state, the reorder list and the store,
 * then calls invoke for each index. invoke reads the category, works out the divider and dragging
 * flags, and hands income-specific begin, move and drop handlers to dragGesture.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category

@OptIn(ExperimentalFoundationApi::class)
class IncomeRowItem(
    private val items: List<Category>,
    private val income: List<Category>,
    private val drag: DragBox,
    private val onEdit: (Category) -> Unit,
    private val order: SnapshotStateList<Category>,
    private val fallbackRowPx: Float,
    private val haptic: HapticFeedback,
    private val liveVer: Int,
    private val store: AppStore,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        // Matches by id against the final income entry, so only that row drops its divider; an
        // empty income list gives null and every row keeps one.
        val isLast = income.lastOrNull()?.id == c.id
        val dragging = drag.draggingId == c.id
        // Remembered on onEdit and c, so a new click handler appears only when either changes.
        val onClick = remember(onEdit, c) { IncomeCategoryEditClick(onEdit, c) }
        // The dragged row follows the pointer, so it skips the placement animation
        val rowMod = Modifier
            .then(if (dragging) Modifier else with(scope) { Modifier.animateItemPlacement() })
            .dragRow(drag, dragging)
        // Built on every recomposition, so it always holds the latest liveVer.
        val onStart = IncomeCategoryReorderBegin(c, drag, haptic, liveVer)
        // Recreated only when order or fallbackRowPx changes.
        val onMove = remember(order, fallbackRowPx) { IncomeCategoryReorderDrag(drag, order, fallbackRowPx) }
        CategoryRow(
            c,
            showDivider = !isLast,
            dragging = dragging,
            onClick = onClick,
            modifier = rowMod.then(
                dragGesture(
                    key = c.id,
                    onStart = onStart,
                    onMove = onMove,
                    onEnd = IncomeCategoryReorderDrop(drag, order, store),
                )
            ),
        )
    }
}
