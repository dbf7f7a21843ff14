/*
 * Draws one keypad row of the amount sheet: digit keys 7, 8 and 9, then a minus operator key, all
 * inside the given RowScope. Each key's click handler is built once and kept in the composer's
 * remembered slots, so later passes reuse the same handler. Every handler holds the same expr
 * state and only replaces expr.value through Expr. The row reads no state itself, so it redraws
 * only when its row scope changes.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evdenex.jizhang.util.ExprState

internal class AmountSheetRow789Minus(
    private val expr: MutableState<ExprState>
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        var changed = changed
        // When the caller gave no information about rowScope, the composer is asked: 4 is set if
        // it changed, 2 if it stayed the same.
        if (changed and 14 == 0) {
            changed = changed or if (composer.changed(rowScope)) 4 else 2
        }
        // Skip only when the row scope is unchanged and the composer allows skipping.
        if (changed and 91 != 18 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1293974536, changed, -1, "com.evdenex.jizhang.ui.AmountSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AmountSheet.kt:604)")
            }
            // The row-scope bits from changed, combined with fixed flags, are passed to every key.
            val keyFlags: Int = changed and 14 or 432
            // Each handler sits in its own replaceable group with a fixed key, so its slot is
            // found again on the next composition.
            composer.startReplaceableGroup(592832126)
            var remembered: Any? = composer.rememberedValue()
            // Composer.Empty means the slot was never filled, so the handler is built once here
            // and read back on later passes.
            if (remembered == Composer.Empty) {
                remembered = Key7Action(expr)
                composer.updateRememberedValue(remembered)
            }
            val onSeven: Function0<Unit> = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            KbDigit(rowScope, "7", onSeven, composer, keyFlags)
            composer.startReplaceableGroup(592832192)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = Key8Action(expr)
                composer.updateRememberedValue(remembered)
            }
            val onEight: Function0<Unit> = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            KbDigit(rowScope, "8", onEight, composer, keyFlags)
            composer.startReplaceableGroup(592832258)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = Key9Action(expr)
                composer.updateRememberedValue(remembered)
            }
            val onNine: Function0<Unit> = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            KbDigit(rowScope, "9", onNine, composer, keyFlags)
            composer.startReplaceableGroup(592832321)
            remembered = composer.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = MinusAction(expr)
                composer.updateRememberedValue(remembered)
            }
            val onMinus: Function0<Unit> = remembered as Function0<Unit>
            composer.endReplaceableGroup()
            // The minus key goes through KbOp rather than KbDigit, with the same full-width minus
            // sign that MinusAction passes to Expr.op.
            KbOp(rowScope, "－", onMinus, composer, keyFlags)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
