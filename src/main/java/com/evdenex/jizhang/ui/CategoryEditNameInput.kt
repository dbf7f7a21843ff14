package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class CategoryEditNameInput(private val name: MutableState<String>) : (String) -> Unit {
    /**
     * Overlong input is dropped whole, so the field keeps its previous value.
     */
    override fun invoke(it: String) {
        // Category names are capped at 8 characters
        if (it.length <= 8) name.value = it
    }
}
