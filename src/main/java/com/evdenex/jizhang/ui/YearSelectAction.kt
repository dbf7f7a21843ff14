/*
 * Year picker handler bound to year y: it stores y in yearSel and clears the wrong-password flag.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class YearSelectAction(
    private val y: Int,
    private val yearSel: MutableState<Int?>,
    private val wrong: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        yearSel.value = y
        wrong.value = false
    }
}
