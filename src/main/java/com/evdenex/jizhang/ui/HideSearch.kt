package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

/**
 * Sets showSearch false when invoked, closing the search panel.
 * Only ever sets false; it never shows the search.
 */
class HideSearch(private val showSearch: MutableState<Boolean>) : () -> Unit { override fun invoke() { showSearch.value = false } }
