/*
 * Calls Sfx.click, then toggles this tag's id in the selection set.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Tag
import com.evdenex.jizhang.util.Sfx

private class ToggleTagSelection(
    private val tag: Tag,
    private val selection: MutableState<Set<Long>>,
) : Function0<Unit> {
    override fun invoke() {
        Sfx.click()
        // Edits a copy and assigns it, leaving the previous set object untouched.
        selection.value = selection.value.toMutableSet().also { s ->
            if (tag.id in s) s.remove(tag.id) else s.add(tag.id)
        }
    }
}
