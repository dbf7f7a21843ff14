/*
 * Resets mineSub to null, and calling it when already null changes nothing.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootMineSubClear3(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() { mineSub.value = null }
}
