/*
 * Resets the shared mineSub state to null whenever it is invoked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

class ClearMineSubA(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        mineSub.value = null
    }
}
