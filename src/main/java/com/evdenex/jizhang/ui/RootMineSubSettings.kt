/*
 * Sets the shared mineSub state to "settings", overwriting any earlier value.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootMineSubSettings(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() { mineSub.value = "settings" }
}
