/*
 * Dismiss handler that drops any result message before it calls onDismiss, so the sheet opens
 * again without the old result.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class ClearSheetDismissAction(
    private val onDismiss: () -> Unit,
    private val resultText: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        resultText.value = null
        onDismiss()
    }
}
