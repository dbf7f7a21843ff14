package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class SyncUrlChanged(
    private val urlDelegate: MutableState<String>,
    private val store: AppStore,
    private val userDelegate: MutableState<String>,
    private val pwdDelegate: MutableState<String>,
    private val passDelegate: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // The URL is updated before saveSync, which receives the same delegates, so the save sees
        // the new text.
        urlDelegate.value = p1
        saveSync(store, urlDelegate, userDelegate, pwdDelegate, passDelegate)
    }
}
