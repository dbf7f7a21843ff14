/*
 * Opens a transaction's detail through the supplied callback, after closing any note edit so it
 * does not stay open behind.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

internal class DetailRowOpen(
    private val onOpenDetail: (Tx) -> Unit,
    private val noteEditIdState: MutableState<Long?>,
) : (Tx) -> Unit {
    override fun invoke(tx: Tx) {
        noteEditIdState.value = null
        onOpenDetail(tx)
    }
}
