package com.evdenex.jizhang.ui

import androidx.compose.runtime.DisposableEffectResult

/** On dispose, reports that selection mode has ended. */
internal class SelectingDisposable(private val onSelectingChange: (Boolean) -> Unit) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change; always reports false.
     */
    override fun dispose() = onSelectingChange(false)
}
