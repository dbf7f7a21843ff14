/*
 * Action that first plays the click sound through Sfx.click, then copies the chosen NoteStat's
 * note text into the shared note state.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.NoteStat
import com.evdenex.jizhang.util.Sfx

internal class NoteSelectAction(
    private val s: NoteStat,
    private val noteState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        Sfx.click()
        noteState.value = s.note
    }
}
