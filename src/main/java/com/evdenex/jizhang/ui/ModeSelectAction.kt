/*
 * Mode picker handler: it stores the chosen mode and clears the wrong-password flag, so an old
 * error does not show under the new mode.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class ModeSelectAction(
    private val mode: MutableState<Int>,
    private val wrong: MutableState<Boolean>,
) : Function1<Int, Unit> {
    override fun invoke(value: Int) {
        mode.value = value
        wrong.value = false
    }
}
