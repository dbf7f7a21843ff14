/*
 * Stores a sheet request built from the given transaction, passing along its type and categoryId.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tx

class SheetFromTx(private val sheet: MutableState<SheetReq?>) : (Tx) -> Unit {
    override fun invoke(t: Tx) {
        sheet.value = SheetReq(t, t.type, t.categoryId)
    }
}
