package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

/**
 * Sets showSearch false when invoked, closing the search panel.
 */
private class HideSearch(private val showSearch: MutableState<Boolean>) : () -> Unit { override fun invoke() { showSearch.value = false } }
