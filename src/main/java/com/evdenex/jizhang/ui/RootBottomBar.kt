/*
 * Composable wrapper that draws BottomBar for the current tab and routes taps to a RootTabSelect
 * remembered across recompositions.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class RootBottomBar(private val tab: MutableState<Int>, private val backToTab: MutableState<Int?>) {
    @Composable
    operator fun invoke() { BottomBar(tab.value, remember { RootTabSelect(backToTab, tab) }) }
}
