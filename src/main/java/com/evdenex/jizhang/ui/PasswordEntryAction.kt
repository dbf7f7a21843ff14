/*
 * Text-change handler for the first new-password field: it stores the text in pwd and clears any
 * error message that SavePasswordAction set.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class PasswordEntryAction(
    private val pwd: MutableState<String>,
    private val err: MutableState<String?>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        pwd.value = value
        err.value = null
    }
}
