/*
 * Stores the given id before showing the editor, so it opens already holding that id, unlike
 * RootSchedAdd.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootSchedEdit(private val schedEditId: MutableState<Long?>, private val showSchedEdit: MutableState<Boolean>) : (Long) -> Unit {
    override fun invoke(it: Long) { schedEditId.value = it; showSchedEdit.value = true }
}
