/*
 * Handler that only sets the delete-confirmation flag to true; it deletes nothing itself.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class CategoryDeleteRequest(private val confirmDelete: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = true
    }
}
