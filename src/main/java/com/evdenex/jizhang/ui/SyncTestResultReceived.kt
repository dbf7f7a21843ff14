/*
 * Records a sync test result by storing its message, stamping the current time in milliseconds,
 * and clearing the testing flag.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class SyncTestResultReceived(
    private val testMsg: MutableState<String>,
    private val testAt: MutableState<Long>,
    private val testing: MutableState<Boolean>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        testMsg.value = p1
        testAt.value = System.currentTimeMillis()
        testing.value = false
    }
}
