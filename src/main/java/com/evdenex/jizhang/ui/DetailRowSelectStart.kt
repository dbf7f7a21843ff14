/*
 * Enters selection mode with this transaction as the only pick, discarding any earlier picks
 * rather than adding to them.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

internal class DetailRowSelectStart(
    private val selectingState: MutableState<Boolean>,
    private val pickedState: MutableState<Map<Long, Tx>>,
) : (Tx) -> Unit {
    override fun invoke(tx: Tx) {
        selectingState.value = true
        pickedState.value = mapOf(tx.id to tx)
    }
}
