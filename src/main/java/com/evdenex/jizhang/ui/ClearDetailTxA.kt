/*
 * Clears the shared detail transaction state to null each time it is invoked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

class ClearDetailTxA(private val detailTx: MutableState<Tx?>) : () -> Unit {
    override fun invoke() {
        detailTx.value = null
    }
}
