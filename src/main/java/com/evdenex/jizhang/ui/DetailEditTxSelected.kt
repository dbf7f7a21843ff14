/*
 * Starts note editing by storing the transaction's id, closing the amount editor first so only one
 * of the two editors is active.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

internal class DetailEditTxSelected(
    private val amountEditState: MutableState<Tx?>,
    private val noteEditIdState: MutableState<Long?>,
) : (Tx) -> Unit {
    override fun invoke(tx: Tx) {
        amountEditState.value = null
        noteEditIdState.value = tx.id
    }
}
