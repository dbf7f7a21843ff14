/*
 * Resets the shared exported-file state to null, so no exported file stays pending for sharing.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import java.io.File

/** 清除导出文件指针。 */
internal class MineScreenClearExported(
    private val exportedFile: MutableState<File?>,
) : () -> Unit {
    override fun invoke() {
        exportedFile.value = null
    }
}
