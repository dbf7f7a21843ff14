/*
 * Sets the shared mineSub state to "help", overwriting any earlier value.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootMineSubHelp(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() { mineSub.value = "help" }
}
