package com.evdenex.jizhang.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * Returns the index of the last visible item (-1 if none) paired with the
 * total item count of [listState].
 */
internal class VisibleRangeInfo(
    private val listState: LazyListState,
) : () -> Pair<Int, Int> {
    override fun invoke(): Pair<Int, Int> {
        val info = listState.layoutInfo
        // With no visible items the index is -1. For example, items 0..9 of 50 give (9, 50).
        return (info.visibleItemsInfo.lastOrNull()?.index ?: -1) to info.totalItemsCount
    }
}
