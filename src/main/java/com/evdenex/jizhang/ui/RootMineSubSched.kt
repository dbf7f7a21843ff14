/*
 * Sets the shared mineSub state to "sched", overwriting any earlier value.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootMineSubSched(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() { mineSub.value = "sched" }
}
