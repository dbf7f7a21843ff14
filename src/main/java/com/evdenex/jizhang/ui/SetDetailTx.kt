/*
 * Stores the given transaction in the shared detail transaction state when invoked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

class SetDetailTx(private val detailTx: MutableState<Tx?>) : (Tx) -> Unit {
    override fun invoke(tx: Tx) {
        detailTx.value = tx
    }
}
