/*
 * Callback that sets the shared mineSub state to null on each call.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

class ClearMineSubB(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        mineSub.value = null
    }
}
