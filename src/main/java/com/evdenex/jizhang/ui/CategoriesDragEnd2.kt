package com.evdenex.jizhang.ui

import androidx.compose.runtime.State

/**
 * Same as CategoriesDragEnd1; the current endCb value runs each time.
 */
internal class CategoriesDragEnd2(
    private val endCb: State<() -> Unit>
) : () -> Unit {
    override fun invoke() {
        endCb.value.invoke()
    }
}
