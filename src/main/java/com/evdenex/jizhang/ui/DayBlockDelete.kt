package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** Forwards a delete on a row to onDelete with its [tx]. */
internal class DayBlockDelete(
    private val onDelete: (Tx) -> Unit,
    private val tx: Tx,
) : () -> Unit {
    /**
     * Reports the tx bound at construction; the deletion itself happens in onDelete.
     */
    override fun invoke() = onDelete(tx)
}
