package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class SyncTestResultReceived(
    private val testMsgDelegate: MutableState<String>,
    private val testAtDelegate: MutableState<Long>,
    private val testingDelegate: MutableState<Boolean>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // Stores the result message and when it arrived, then ends the testing state.
        testMsgDelegate.value = p1
        testAtDelegate.value = System.currentTimeMillis()
        testingDelegate.value = false
    }
}
