package com.evdenex.jizhang.ui

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

/**
 * Calls the current load-older callback once the last visible item is within
 * three items of the end of a non-empty list.
 */
internal class LoadOlderCollector(private val loadOlderCb: State<() -> Unit>) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(info: Pair<Int, Int>) {
        val (last, total) = info
        // An empty list never triggers. With 20 items, a last index of 17 or more triggers.
        if (total <= 0 || last < total - 3) return
        // The State is read on each emit, so the latest callback runs.
        loadOlderCb.value.invoke()
    }
}
