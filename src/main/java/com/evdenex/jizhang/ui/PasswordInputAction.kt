/*
 * Text-change handler for the clear-password field: it stores the text and resets the wrong flag
 * that ClearRequestAction sets.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class PasswordInputAction(
    private val pwd: MutableState<String>,
    private val wrong: MutableState<Boolean>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        pwd.value = value
        wrong.value = false
    }
}
