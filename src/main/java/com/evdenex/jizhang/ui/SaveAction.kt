/*
 * Done-key handler that passes everything the amount sheet collected to saveAmount. The state
 * holders are passed as they are, so saveAmount reads their values at tap time. selectedCat,
 * editing and initialImages keep the values they had when this object was built.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.ExprState

internal class SaveAction(
    private val context: Context,
    private val selectedCat: Category?,
    private val editing: Tx?,
    private val store: AppStore,
    private val tagSel: SnapshotStateList<Long>,
    private val onSaved: () -> Unit,
    private val expr: MutableState<ExprState>,
    private val type: MutableState<Int>,
    private val note: MutableState<String>,
    private val dateEpoch: MutableState<Long>,
    private val images: MutableState<List<String>>,
    private val initialImages: List<String>,
    private val addedImages: SnapshotStateList<String>
) : Function0<Unit> {
    override fun invoke() {
        saveAmount(context, selectedCat, editing, store, tagSel, onSaved, expr, type, note, dateEpoch, images, initialImages, addedImages)
    }
}
