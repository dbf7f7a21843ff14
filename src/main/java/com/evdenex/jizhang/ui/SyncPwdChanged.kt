package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class SyncPwdChanged(
    private val pwdDelegate: MutableState<String>,
    private val store: AppStore,
    private val urlDelegate: MutableState<String>,
    private val userDelegate: MutableState<String>,
    private val passDelegate: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // The pwd field is set before saveSync, which receives the same delegates, so the saved
        // state holds the new text.
        pwdDelegate.value = p1
        saveSync(store, urlDelegate, userDelegate, pwdDelegate, passDelegate)
    }
}
