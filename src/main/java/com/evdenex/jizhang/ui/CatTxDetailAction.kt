/*
 * Opens a row's transaction through onOpenDetail when its id exists in the lookup.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.StatsLine

internal class CatTxDetailAction(
    private val txLookup: Map<Long, Tx>,
    private val row: StatsLine.CatTxRow,
    private val onOpenDetail: (Tx) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // An id missing from the lookup does nothing.
        txLookup[row.txId]?.let(onOpenDetail)
    }
}
