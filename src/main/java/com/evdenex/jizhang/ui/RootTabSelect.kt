/*
 * Choosing a tab directly clears backToTab, so RootBackPress later returns to tab 0.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootTabSelect(private val backToTab: MutableState<Int?>, private val tab: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(it: Int) { backToTab.value = null; tab.value = it }
}
