/*
 * Sets the shared mineSub state to "sync", overwriting any earlier value.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootMineSubSync(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() { mineSub.value = "sync" }
}
