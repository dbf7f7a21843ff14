/*
 * Callback that copies the passed Boolean into detailSelecting, passing true and false straight
 * through.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootDetailSelecting(private val detailSelecting: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { detailSelecting.value = it }
}
