/*
 * Runs doClear with the shared dialog state, then closes the extra confirmation by setting
 * askConfirm to false. ClearRequestAction turns askConfirm on for mode 2, so this action is the
 * second step of that path.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class ClearConfirmAction(
    private val store: AppStore,
    private val mode: MutableState<Int>,
    private val monthSel: MutableState<Pair<Int, Int>?>,
    private val startDay: Int,
    private val yearSel: MutableState<Int?>,
    private val pwd: MutableState<String>,
    private val wrong: MutableState<Boolean>,
    private val resultText: MutableState<String?>,
    private val askConfirm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        doClear(store, mode, monthSel, startDay, yearSel, pwd, wrong, resultText)
        askConfirm.value = false
    }
}
