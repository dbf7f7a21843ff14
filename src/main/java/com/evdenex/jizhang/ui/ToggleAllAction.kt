/*
 * Replaces the picked map with what BatchPick.toggleAll derives from the loaded list.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.BatchPick

/** Toggles selection of all loaded transactions. */
internal class ToggleAllAction(
    private val loadedTxs: List<Tx>,
    private val picked: MutableState<Map<Long, Tx>>,
) : () -> Unit {
    override fun invoke() {
        // Reads picked.value fresh, so each invoke uses the latest selection.
        picked.value = BatchPick.toggleAll(loadedTxs, picked.value)
    }
}
