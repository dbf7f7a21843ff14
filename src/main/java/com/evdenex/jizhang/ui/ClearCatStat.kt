package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

/**
 * Clears the pending CatStatReq by setting it to null.
 * Null leaves no category stat request pending.
 */
class ClearCatStat(private val catStat: MutableState<CatStatReq?>) : () -> Unit { override fun invoke() { catStat.value = null } }
