/*
 * Writes a CSV backup with Backup.exportCsv from the store's dao, then puts the returned file into
 * the exportedFile state, which MineScreenShareFile and MineScreenClearExported later reset to
 * null.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Backup
import java.io.File

/** 导出 CSV 备份文件并记录导出的文件。 */
internal class MineScreenExportCsv(
    private val context: Context,
    private val store: AppStore,
    private val exportedFile: MutableState<File?>,
) : () -> Unit {
    override fun invoke() {
        // The state is set only after exportCsv returns, so if it throws the previous value is
        // kept.
        val file = Backup.exportCsv(context, store.dao)
        exportedFile.value = file
    }
}
