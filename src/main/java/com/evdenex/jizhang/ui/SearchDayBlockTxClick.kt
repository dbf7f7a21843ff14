/*
 * Binds one transaction to a click handler, so the no-argument callback passes it on.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

internal class SearchDayBlockTxClick(
    private val onClick: (Tx) -> Unit,
    private val tx: Tx,
) : () -> Unit {
    override operator fun invoke() = onClick(tx)
}
