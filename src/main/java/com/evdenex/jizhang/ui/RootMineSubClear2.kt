/*
 * Resets mineSub to null, the same as RootMineSubClear and its other copies.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootMineSubClear2(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() { mineSub.value = null }
}
