package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** Forwards a click on a row to onClick with its [tx]. */
internal class DayBlockClick(
    private val onClick: (Tx) -> Unit,
    private val tx: Tx,
) : () -> Unit {
    /**
     * The tx is fixed at construction, so every click reports that same tx.
     */
    override fun invoke() = onClick(tx)
}
