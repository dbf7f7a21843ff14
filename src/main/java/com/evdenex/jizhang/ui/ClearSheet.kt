/*
 * Clears the shared sheet request state to null whenever invoked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

class ClearSheet(private val sheet: MutableState<SheetReq?>) : () -> Unit {
    override fun invoke() {
        sheet.value = null
    }
}
