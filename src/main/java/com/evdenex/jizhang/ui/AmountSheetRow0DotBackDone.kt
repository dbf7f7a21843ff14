/*
 * Draws the bottom keypad row: dot and 0 keys, a backspace key that also gets a clear handler, and
 * the done key that saves the entry. The dot, zero, backspace and clear handlers are remembered
 * once per slot and touch only expr and lastBackAt. The done handler is rebuilt on every pass and
 * forwards all captured values to saveAmount when tapped. Its MutableState and list arguments are
 * shared holders, so their values are read at tap time. The plain values selectedCat, editing and
 * initialImages are fixed when the handler is built.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        var changed = changed
        if (changed and 14 == 0) {
            changed = changed or if (composer.changed(rowScope)) 4 else 2
        }
        // Skip only when the row scope is unchanged and the composer allows skipping.
        if (changed and 91 != 18 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-716778823, changed, -1, "com.evdenex.jizhang.ui.AmountSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AmountSheet.kt:610)")
            }
            val keyFlags: Int = changed and 14 or 432
            // Each remembered handler has its own group key, so changing the order of these blocks
            // makes the composer drop the stored handlers and build new ones.
            composer.startReplaceableGroup(592832426)
            var remembered: Any? = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = DotAction(expr)
                composer.updateRememberedValue(remembered)
            }
            val onDot: Function0<Unit> = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            KbDigit(rowScope, ".", onDot, composer, keyFlags)
            composer.startReplaceableGroup(592832485)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = ZeroAction(expr)
                composer.updateRememberedValue(remembered)
            }
            val onZero: Function0<Unit> = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            KbDigit(rowScope, "0", onZero, composer, keyFlags)
            // The backspace and clear handlers are both remembered and then passed together to the
            // single KbBack call.
            composer.startReplaceableGroup(592832555)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = BackspaceAction(lastBackAt, expr)
                composer.updateRememberedValue(remembered)
            }
            val onBack: Function0<Unit> = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(592832906)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = ClearAction(expr)
                composer.updateRememberedValue(remembered)
            }
            val onClear: Function0<Unit> = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            KbBack(rowScope, onBack, onClear, composer, keyFlags)
            // This handler is not remembered, so each pass builds a new SaveAction holding the
            // latest plain values passed to this row.
            val onDone: Function0<Unit> = SaveAction(context, selectedCat, editing, store, tagSel, onSaved, expr, type, note, dateEpoch, images, initialImages, addedImages)
            // KbDone gets only the row-scope bits from changed, without the fixed flags the other
            // keys receive.
            KbDone(rowScope, onDone, composer, changed and 14)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
