package com.evdenex.jizhang.ui

import androidx.compose.runtime.State

/**
 * Same as CategoriesDragEnd; the current endCb value runs each time.
 */
internal class CategoriesDragCancel(
    private val endCb: State<() -> Unit>
) : () -> Unit {
    override fun invoke() {
        endCb.value.invoke()
    }
}
