/*
 * Invoking it sets showSchedEdit to false; it never sets it to true.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

private class HideSchedEdit(private val showSchedEdit: MutableState<Boolean>) : () -> Unit { override fun invoke() { showSchedEdit.value = false } }
