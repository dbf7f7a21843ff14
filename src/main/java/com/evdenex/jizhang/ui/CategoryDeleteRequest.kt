package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

/**
 * This only raises the confirmation flag; nothing is deleted here.
 */
private class CategoryDeleteRequest(private val confirmDelete: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = true
    }
}
