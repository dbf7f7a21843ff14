/*
 * Ignores the drag's start offset and runs startCb's current callback on every call.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

internal class CategoriesDragStart(
    private val startCb: State<() -> Unit>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        startCb.value.invoke()
    }
}
