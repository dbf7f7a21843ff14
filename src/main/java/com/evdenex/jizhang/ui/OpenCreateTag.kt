/*
 * Calls Sfx.click, then sets the creating state to true on each invocation.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Sfx

private class OpenCreateTag(private val creating: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        Sfx.click()
        creating.value = true
    }
}
