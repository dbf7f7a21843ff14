/*
 * Normalises the selected type: 0 stays 0, and any other index, such as 2 or -1, becomes 1.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class CategoryEditTypeChange(private val type: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(it: Int) {
        type.value = if (it == 0) 0 else 1
    }
}
