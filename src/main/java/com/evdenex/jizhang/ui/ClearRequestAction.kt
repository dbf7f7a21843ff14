/*
 * Handles a clear request by checking three things in order: whether a clear password exists,
 * whether the store verifies pwd, and whether mode 2 needs an extra confirmation. A failed check
 * sets one flag and stops there. Only a verified request outside mode 2 runs doClear straight
 * away.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class ClearRequestAction(
    private val store: AppStore,
    private val hasPwd: MutableState<Boolean>,
    private val showPasswordSheet: MutableState<Boolean>,
    private val pwd: MutableState<String>,
    private val wrong: MutableState<Boolean>,
    private val mode: MutableState<Int>,
    private val askConfirm: MutableState<Boolean>,
    private val monthSel: MutableState<Pair<Int, Int>?>,
    private val startDay: Int,
    private val yearSel: MutableState<Int?>,
    private val resultText: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // With no password set, the sheet for creating one opens, and no verification is tried.
        if (!hasPwd.value) {
            showPasswordSheet.value = true
        } else if (!store.verifyClearPassword(pwd.value)) {
            wrong.value = true
        } else if (mode.value == 2) {
            // Mode 2 asks for an extra confirmation before clearing
            askConfirm.value = true
        } else {
            doClear(store, mode, monthSel, startDay, yearSel, pwd, wrong, resultText)
        }
    }
}
