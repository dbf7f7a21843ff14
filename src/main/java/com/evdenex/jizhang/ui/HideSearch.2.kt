package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

/**
 * Only ever sets false; it never shows the search.
 */
class HideSearch(private val showSearch: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSearch.value = false
    }
}
