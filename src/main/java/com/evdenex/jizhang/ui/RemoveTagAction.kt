package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tag
import com.evdenex.jizhang.data.Tx

/**
 * Removes [tag] from the picked transactions, closes the tag sheet and leaves
 * selection mode.
 */
internal class RemoveTagAction(
    private val store: AppStore,
    private val pickedIds: Set<Long>,
    private val tag: Tag,
    private val pickTagSheet: MutableState<Boolean>,
    private val selecting: MutableState<Boolean>,
    private val picked: MutableState<Map<Long, Tx>>,
) : () -> Unit {
    override fun invoke() {
        // The store change comes first; closing the sheet and leaving select mode follow it.
        store.removeTagFromTxs(pickedIds.toList(), tag.id)
        pickTagSheet.value = false
        // This is the same exitSelect that ExitSelectAction uses.
        exitSelect(selecting, picked)
    }
}
