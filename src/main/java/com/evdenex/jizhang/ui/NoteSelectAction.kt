package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.NoteStat
import com.evdenex.jizhang.util.Sfx

private class NoteSelectAction(
    private val s: NoteStat,
    private val noteState: MutableState<String>,
) : () -> Unit {
    /**
     * Plays the click sound first, then replaces the current note with this stat's note.
     */
    override fun invoke() {
        Sfx.click()
        setNote(noteState, s.note)
    }
}
