/*
 * Draws the bottom keypad row: dot and 0 keys, a backspace key that also gets a clear handler, and
 * the done key that saves the entry. The dot, zero, backspace and clear handlers are remembered
 * once and touch only expr and lastBackAt. The done handler is rebuilt on every pass and
 * forwards all captured values to saveAmount when tapped. Its MutableState and list arguments are
 * shared holders, so their values are read at tap time. The plain values selectedCat, editing and
 * initialImages are fixed when the handler is built.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.ExprState

/**
 * Only expr and lastBackAt feed the remembered keys; every other field exists only to build the
 * done handler.
 */
internal class AmountSheetRow0DotBackDone(
    private val expr: MutableState<ExprState>,
    private val lastBackAt: MutableState<Long>,
    private val context: Context,
    private val selectedCat: Category?,
    private val editing: Tx?,
    private val store: AppStore,
    private val tagSel: SnapshotStateList<Long>,
    private val onSaved: () -> Unit,
    private val type: MutableState<Int>,
    private val note: MutableState<String>,
    private val dateEpoch: MutableState<Long>,
    private val images: MutableState<List<String>>,
    private val initialImages: List<String>,
    private val addedImages: SnapshotStateList<String>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        val onDot = remember { DotAction(expr) }
        KbDigit(rowScope, ".", onDot)
        val onZero = remember { ZeroAction(expr) }
        KbDigit(rowScope, "0", onZero)
        // The backspace and clear handlers are both remembered and then passed together to the
        // single KbBack call.
        val onBack = remember { BackspaceAction(lastBackAt, expr) }
        val onClear = remember { ClearAction(expr) }
        KbBack(rowScope, onBack, onClear)
        // This handler is not remembered, so each pass builds a new SaveAction holding the
        // latest plain values passed to this row.
        val onDone: Function0<Unit> = SaveAction(context, selectedCat, editing, store, tagSel, onSaved, expr, type, note, dateEpoch, images, initialImages, addedImages)
        KbDone(rowScope, onDone)
    }
}
