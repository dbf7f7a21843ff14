/*
 * Clears the shared import-result message by setting its state to null.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

/** 清除导入结果。 */
internal class MineScreenClearImportResult(
    private val importResult: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        importResult.value = null
    }
}
