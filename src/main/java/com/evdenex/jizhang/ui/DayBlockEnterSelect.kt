package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** Forwards entering select mode from a row to onEnterSelect with its [tx]. */
internal class DayBlockEnterSelect(
    private val onEnterSelect: (Tx) -> Unit,
    private val tx: Tx,
) : () -> Unit {
    /**
     * Passes the tx bound at construction; onEnterSelect is what enters select mode.
     */
    override fun invoke() = onEnterSelect(tx)
}
