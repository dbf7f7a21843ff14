/*
 * Handles the sync on/off toggle by first saving the current url, user, pwd and pass states
 * through saveSync, then storing the new flag.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class SyncEnabledChanged(
    private val store: AppStore,
    private val url: MutableState<String>,
    private val user: MutableState<String>,
    private val pwd: MutableState<String>,
    private val pass: MutableState<String>,
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        saveSync(store, url, user, pwd, pass)
        store.updateSyncEnabled(p1)
    }
}
