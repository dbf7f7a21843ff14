/*
 * Sets the shared showRecord flag to true each time it is called.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

class SetShowRecordTrue(private val showRecord: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showRecord.value = true
    }
}
