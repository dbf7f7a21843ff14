package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class SyncUrlChanged(
    private val url: MutableState<String>,
    private val store: AppStore,
    private val user: MutableState<String>,
    private val pwd: MutableState<String>,
    private val pass: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // The URL is updated before saveSync, which receives the same states, so the save sees
        // the new text.
        url.value = p1
        saveSync(store, url, user, pwd, pass)
    }
}
