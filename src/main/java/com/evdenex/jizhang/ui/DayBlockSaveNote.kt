package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** Forwards an edited note text to onSaveNote together with the row's [tx]. */
internal class DayBlockSaveNote(
    private val onSaveNote: (Tx, String) -> Unit,
    private val tx: Tx,
) : (String) -> Unit {
    /**
     * The text v is forwarded as given, with no trimming or empty check.
     */
    override fun invoke(v: String) = onSaveNote(tx, v)
}
