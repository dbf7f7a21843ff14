/*
 * Clears the note-edit id only if it still matches the given id, so another row's edit survives.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class DetailNoteEditCleared(
    private val noteEditIdState: MutableState<Long?>,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        if (noteEditIdState.value == id) noteEditIdState.value = null
    }
}
