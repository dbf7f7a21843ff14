/*
 * Callback that sets the shared detail transaction state to null on every call.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

class ClearDetailTxB(private val detailTx: MutableState<Tx?>) : () -> Unit {
    override fun invoke() {
        detailTx.value = null
    }
}
