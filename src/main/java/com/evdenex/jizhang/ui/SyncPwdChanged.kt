package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class SyncPwdChanged(
    private val pwd: MutableState<String>,
    private val store: AppStore,
    private val url: MutableState<String>,
    private val user: MutableState<String>,
    private val pass: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // The pwd field is set before saveSync, which receives the same states, so the saved
        // state holds the new text.
        pwd.value = p1
        saveSync(store, url, user, pwd, pass)
    }
}
