package com.evdenex.jizhang.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/** 触发导入文件选择器。 */
internal class MineScreenImportLauncher(
    private val importLauncher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        importLauncher.launch("*/*")
    }
}
