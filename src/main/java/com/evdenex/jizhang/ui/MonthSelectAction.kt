/*
 * Month picker handler bound to one year y and month m: selecting it stores the pair in monthSel
 * and clears the wrong-password flag.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class MonthSelectAction(
    private val y: Int,
    private val m: Int,
    private val monthSel: MutableState<Pair<Int, Int>?>,
    private val wrong: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        monthSel.value = y to m
        wrong.value = false
    }
}
