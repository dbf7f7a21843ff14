/*
 * Action that removes the tag's id from the selected-id list, dropping only its first occurrence
 * and doing nothing if the id is absent.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evdenex.jizhang.data.Tag

internal class TagRemoveAction(
    private val tagSel: SnapshotStateList<Long>,
    private val t: Tag,
) : () -> Unit {
    override fun invoke() {
        tagSel.remove(t.id)
    }
}
