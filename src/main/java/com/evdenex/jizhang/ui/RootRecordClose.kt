/*
 * Sets showRecord to false, and calling it again changes nothing.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class RootRecordClose(private val showRecord: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showRecord.value = false }
}
