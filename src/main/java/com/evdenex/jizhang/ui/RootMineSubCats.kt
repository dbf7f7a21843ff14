/*
 * Sets the shared mineSub state to "cats", overwriting any earlier value.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootMineSubCats(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() { mineSub.value = "cats" }
}
