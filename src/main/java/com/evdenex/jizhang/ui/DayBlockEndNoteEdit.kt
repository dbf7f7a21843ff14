package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** Forwards the end of a note edit on a row to onEndNoteEdit with the id of [tx]. */
internal class DayBlockEndNoteEdit(
    private val onEndNoteEdit: (Long) -> Unit,
    private val tx: Tx,
) : () -> Unit {
    /**
     * Only the id is passed, unlike the begin-edit callback, which passes the tx.
     */
    override fun invoke() = onEndNoteEdit(tx.id)
}
