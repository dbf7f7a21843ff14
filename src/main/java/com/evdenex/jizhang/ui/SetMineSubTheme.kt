/*
 * Sets the shared mineSub state to the fixed key "theme" when invoked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

class SetMineSubTheme(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        mineSub.value = "theme"
    }
}
