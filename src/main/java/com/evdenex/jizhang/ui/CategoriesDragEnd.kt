/*
 * Each call reads endCb's State and runs its current callback.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.State

internal class CategoriesDragEnd(
    private val endCb: State<() -> Unit>
) : () -> Unit {
    override fun invoke() {
        endCb.value.invoke()
    }
}
