package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** Forwards opening the amount editor for a row to onOpenAmount with its [tx]. */
internal class DayBlockOpenAmount(
    private val onOpenAmount: (Tx) -> Unit,
    private val tx: Tx,
) : () -> Unit {
    /**
     * Forwards the whole tx; onOpenAmount is what opens the editor.
     */
    override fun invoke() = onOpenAmount(tx)
}
