/*
 * Process-wide breadcrumb store: init points at trace.txt in the app files directory and reloads
 * lines, log runs each line through CrashText.ring and rewrites the whole file, dump joins the
 * list, clear empties both. Before init, file is null, so log and clear only change memory; scene
 * is a volatile value that is never persisted.
 */
package com.evdenex.jizhang.crash

import android.app.Application
import java.io.File

/**
 * 本地操作轨迹：内存保留最近条目，并整体覆盖写入文本文件；[init] 时从磁盘恢复。
 * 每次 [log] 套用 [CrashText.ring] 截断后写回。
 */
object Trace {

    private const val FILE_NAME = "trace.txt"

    /** 内存里的最近轨迹缓存，与磁盘保持一致。 */
    private val lines = ArrayList<String>()

    /** 当前场景（由调用方设置）。 */
    @Volatile
    private var scene: String = ""

    @Volatile
    private var file: File? = null

    /** 记录文件位置并从磁盘恢复最近条目。 */
    @Synchronized
    fun init(app: Application) {
        if (file == null) file = File(app.filesDir, FILE_NAME)
        runCatching {
            val f = file
            if (f != null && f.exists()) {
                // Blank lines are skipped and only the last TRACE_MAX kept, so a longer file still
                // restores a bounded list.
                val restored = f.readLines().filter { it.isNotBlank() }
                lines.clear()
                lines.addAll(restored.takeLast(CrashText.TRACE_MAX))
            }
        }
    }

    /** 追加一行 breadcrumb，套 ring 截断到 [CrashText.TRACE_MAX]，写回磁盘。 */
    @Synchronized
    fun log(line: String) {
        // Errors are swallowed; if the write fails, memory already holds the new line while the
        // file lags behind.
        runCatching {
            // 走纯函数 ring() 做环形截断
            val kept = CrashText.ring(lines, line, CrashText.TRACE_MAX)
            lines.clear()
            lines.addAll(kept)
            file?.let {
                val parent = it.parentFile
                if (parent != null && !parent.exists()) it.parentFile?.mkdirs()
                // Overwrites instead of appending, so the file mirrors the list; a logged line
                // containing newlines comes back as several entries after init.
                it.writeText(lines.joinToString("\n"))
            }
        }
    }

    /** 当前最近 ≤[CrashText.TRACE_MAX] 条（已按旧→新顺序）的拼接文本；空轨迹返回空串。 */
    @Synchronized
    fun dump(): String = lines.joinToString("\n")

    /** 清空轨迹（内存与文件）。 */
    @Synchronized
    fun clear() {
        runCatching {
            lines.clear()
            file?.delete()
        }
    }

    fun scene(): String = scene

    fun setScene(s: String) {
        scene = s
    }
}
