/*
 * Opens a transaction's detail by storing it in detailTx, replacing any earlier one.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

internal class RootDetailOpen(private val detailTx: MutableState<Tx?>) : (Tx) -> Unit {
    override fun invoke(it: Tx) { detailTx.value = it }
}
