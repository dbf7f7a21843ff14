/*
 * Add-button handler that sets one of two dialog flags to true, chosen by the current segment; it
 * never clears either flag.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class CategoriesScreenAddClick(private val segment: MutableState<Int>, private val addCat: MutableState<Boolean>, private val addTag: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Segment 0 is categories, anything else is tags
        if (segment.value == 0) addCat.value = true else addTag.value = true
    }
}
