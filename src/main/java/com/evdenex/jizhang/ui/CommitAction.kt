/*
 * Turns the top-level commit function into a no-argument callback, so the amount, context, save
 * handler and date state it needs are fixed when the object is built.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CommitAction(
    private val totalCents: Long,
    private val context: Context,
    private val onSave: (amt: Long, dateEpoch: Long) -> Unit,
    private val dateEpoch: MutableState<Long>
) : () -> Unit {
    override fun invoke() = commit(totalCents, context, onSave, dateEpoch)
}
