/*
 * Shares an exported CSV file through the system share sheet, then clears the exported-file state.
 * FileProvider turns the file into a content URI. The URI goes into an ACTION_SEND intent with
 * read permission, and the intent is shown through a chooser. Any exception on that path becomes a
 * short Toast rather than a crash. The state is cleared after either outcome.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

/** 分享备份 CSV 文件：通过 FileProvider 暴露给系统分享。 */
internal class MineScreenShareFile(
    private val scope: ColumnScope,
    private val context: Context,
    private val file: File,
    private val exportedFile: MutableState<File?>,
) : () -> Unit {
    override fun invoke() {
        runCatching {
            // getUriForFile throws if no provider matches this authority or if the file lies
            // outside the provider's configured paths, and runCatching catches that.
            val uri = FileProvider.getUriForFile(context, "com.evdenex.jizhang.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content URI without holding storage permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, "分享备份文件"))
        }.onFailure {
            // Shows the exception message in the toast, and the failure is not rethrown.
            Toast.makeText(context, "分享失败：${it.message}", Toast.LENGTH_SHORT).show()
        }
        // 清除导出文件指针
        exportedFile.value = null
    }
}
