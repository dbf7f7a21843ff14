/*
 * Replaces the picked map with BatchPick.toggle's result for this transaction, so Compose sees the
 * change through the state.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.BatchPick

internal class DetailRowPickToggle(
    private val pickedState: MutableState<Map<Long, Tx>>,
) : (Tx) -> Unit {
    override fun invoke(tx: Tx) {
        pickedState.value = BatchPick.toggle(tx, pickedState.value)
    }
}
