/*
 * Opening a row sets the open-row id, but closing clears it only when it matches, so closing row 3
 * while row 5 is open keeps 5.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class DetailOpenRowToggle(
    private val openRowIdState: MutableState<Long?>,
) : (Long, Boolean) -> Unit {
    override fun invoke(id: Long, open: Boolean) {
        openRowIdState.value =
            if (open) id else if (openRowIdState.value == id) null else openRowIdState.value
    }
}
