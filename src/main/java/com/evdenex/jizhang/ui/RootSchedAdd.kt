/*
 * Clears schedEditId before setting showSchedEdit, so the editor is shown with a null id rather
 * than a stale one.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootSchedAdd(private val schedEditId: MutableState<Long?>, private val showSchedEdit: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { schedEditId.value = null; showSchedEdit.value = true }
}
