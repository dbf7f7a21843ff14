/*
 * Flips the showPass flag on each invocation, switching between shown and hidden.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class TogglePassVisibility(private val showPass: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showPass.value = !showPass.value
    }
}
