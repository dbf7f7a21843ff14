package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class SyncPassChanged(
    private val pass: MutableState<String>,
    private val store: AppStore,
    private val url: MutableState<String>,
    private val user: MutableState<String>,
    private val pwd: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // The pass field is set before saveSync, which receives the same states, so the save
        // picks up this input.
        pass.value = p1
        saveSync(store, url, user, pwd, pass)
    }
}
