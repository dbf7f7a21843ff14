/*
 * Closes whichever row is open by clearing the shared open-row id.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class DetailOpenRowClear(
    private val openRowIdState: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        openRowIdState.value = null
    }
}
