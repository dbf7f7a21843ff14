/*
 * Applies BatchPick.toggleAll to all of this day group's transactions against the current picks,
 * and stores the returned map as the new selection.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.BatchPick

internal class DetailSelectAllTxs(
    private val group: DayGroup,
    private val pickedState: MutableState<Map<Long, Tx>>,
) : () -> Unit {
    override fun invoke() {
        pickedState.value = BatchPick.toggleAll(group.txs, pickedState.value)
    }
}
