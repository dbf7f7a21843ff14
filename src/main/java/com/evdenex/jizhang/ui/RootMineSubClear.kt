/*
 * Resets mineSub to null and behaves the same as RootMineSubClear2 through 5.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootMineSubClear(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() { mineSub.value = null }
}
