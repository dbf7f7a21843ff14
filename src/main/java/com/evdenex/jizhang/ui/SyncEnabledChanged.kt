package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class SyncEnabledChanged(
    private val store: AppStore,
    private val urlDelegate: MutableState<String>,
    private val userDelegate: MutableState<String>,
    private val pwdDelegate: MutableState<String>,
    private val passDelegate: MutableState<String>,
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        saveSync(store, urlDelegate, userDelegate, pwdDelegate, passDelegate)
        // saveSync runs first, so the current field values are stored before the enabled flag
        // changes.
        store.updateSyncEnabled(p1)
    }
}
