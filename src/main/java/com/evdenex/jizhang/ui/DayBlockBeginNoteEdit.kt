package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** Forwards the start of a note edit on a row to onBeginNoteEdit with its [tx]. */
internal class DayBlockBeginNoteEdit(
    private val onBeginNoteEdit: (Tx) -> Unit,
    private val tx: Tx,
) : () -> Unit {
    /**
     * Passes the whole tx, while the matching end-edit callback passes only its id.
     */
    override fun invoke() = onBeginNoteEdit(tx)
}
