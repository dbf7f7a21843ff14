/*
 * Opens the amount editor for a transaction, clearing any note edit first so the two editors are
 * not open together.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

internal class DetailAmountEdit(
    private val noteEditIdState: MutableState<Long?>,
    private val amountEditState: MutableState<Tx?>,
) : (Tx) -> Unit {
    override fun invoke(tx: Tx) {
        noteEditIdState.value = null
        amountEditState.value = tx
    }
}
