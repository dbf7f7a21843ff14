package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** Forwards a row's open-state change to onOpenChange with the id of [tx]. */
internal class DayBlockOpenChange(
    private val onOpenChange: (Long, Boolean) -> Unit,
    private val tx: Tx,
) : (Boolean) -> Unit {
    /**
     * Only tx.id is forwarded; the open flag passes through unchanged.
     */
    override fun invoke(open: Boolean) = onOpenChange(tx.id, open)
}
