package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class SyncPassChanged(
    private val passDelegate: MutableState<String>,
    private val store: AppStore,
    private val urlDelegate: MutableState<String>,
    private val userDelegate: MutableState<String>,
    private val pwdDelegate: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // The pass field is set before saveSync, which receives the same delegates, so the save
        // picks up this input.
        passDelegate.value = p1
        saveSync(store, urlDelegate, userDelegate, pwdDelegate, passDelegate)
    }
}
