/*
 * Handles a floating-button tap: calls Sfx.click first, then the given onClick.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.geometry.Offset
import com.evdenex.jizhang.util.Sfx

internal class FabTapHandler(private val onClick: () -> Unit) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        Sfx.click()
        onClick()
    }
}
