/*
 * Sets showSearch to true, and repeated calls leave it true.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootSearchOpen(private val showSearch: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showSearch.value = true }
}
