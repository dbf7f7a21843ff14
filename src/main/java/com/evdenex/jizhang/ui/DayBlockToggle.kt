package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** Forwards a toggle on a row to onToggle with its [tx]. */
internal class DayBlockToggle(
    private val onToggle: (Tx) -> Unit,
    private val tx: Tx,
) : () -> Unit {
    /**
     * Each call reports the same bound tx; the toggling is done by onToggle.
     */
    override fun invoke() = onToggle(tx)
}
