/*
 * Sets the shared mineSub state to "privacy", overwriting any earlier value.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootMineSubPrivacy(private val mineSub: MutableState<String?>) : () -> Unit {
    override fun invoke() { mineSub.value = "privacy" }
}
