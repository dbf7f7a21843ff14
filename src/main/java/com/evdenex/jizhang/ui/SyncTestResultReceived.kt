package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

private class SyncTestResultReceived(
    private val testMsgDelegate: MutableState<String>,
    private val testAtDelegate: MutableState<Long>,
    private val testingDelegate: MutableState<Boolean>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // Stores the result message and when it arrived, then ends the testing state.
        setTestMsg(testMsgDelegate, p1)
        setTestAt(testAtDelegate, System.currentTimeMillis())
        setTesting(testingDelegate, false)
    }
}
