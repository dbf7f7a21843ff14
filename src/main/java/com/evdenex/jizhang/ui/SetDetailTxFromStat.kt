/*
 * Writes the transaction passed by the caller into the shared detailTx state.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

class SetDetailTxFromStat(private val detailTx: MutableState<Tx?>) : (Tx) -> Unit {
    override fun invoke(tx: Tx) {
        detailTx.value = tx
    }
}
