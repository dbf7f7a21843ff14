/*
 * Hides the schedule editor and then drops its id, so a later open starts without an old id.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootSchedClose(private val showSchedEdit: MutableState<Boolean>, private val schedEditId: MutableState<Long?>) : () -> Unit {
    override fun invoke() { showSchedEdit.value = false; schedEditId.value = null }
}
