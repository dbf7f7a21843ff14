/*
 * Text-change handler for the repeated-password field: it stores the new text in pwd2 and clears
 * any error that is shown.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class ConfirmEntryAction(
    private val pwd2: MutableState<String>,
    private val err: MutableState<String?>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        pwd2.value = value
        err.value = null
    }
}
