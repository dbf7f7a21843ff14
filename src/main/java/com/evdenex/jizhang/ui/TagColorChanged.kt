/*
 * Writes each newly picked color string straight into the color state, unchecked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

private class TagColorChanged(private val color: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        color.value = p1
    }
}
