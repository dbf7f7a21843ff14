/*
 * Leaves selection mode by passing the shared selecting flag and picked map to exitSelect when
 * invoked.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

import com.evdenex.jizhang.data.Tx

internal class ExitSelectAction(
    private val selecting: MutableState<Boolean>,
    private val picked: MutableState<Map<Long, Tx>>,
) : () -> Unit {
    override fun invoke() = exitSelect(selecting, picked)
}
