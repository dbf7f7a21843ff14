/*
 * Calls whatever lambda cb holds at call time, so later updates to cb apply.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.State

internal class SheetStatusBarDimCallback(
    private val cb: State<() -> Unit>,
) : Function0<Unit> {
    override fun invoke() {
        cb.value()
    }
}
