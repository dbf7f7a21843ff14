/*
 * Writes uncaught exceptions to files in the app's files directory and lets the next launch show
 * each new crash once. install() runs first: it initialises Trace and wraps the previous default
 * handler, and writeCrash formats reports through CrashText. pendingReport and markSeen compare
 * CrashText signatures through a third file, so the same crash is not shown twice.
 */
package com.evdenex.jizhang.crash

import android.app.Application
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 崩溃守卫单例。
 *
 * [install] 注册全局 UncaughtExceptionHandler：任意线程崩溃时落盘诊断（含 Trace 缓冲），
 * 下次启动可通过 [pendingReport] 提示，再交给系统收尾。
 */
object CrashGuard {
    private const val F_LAST = "crash_last.txt"   // 上一次守卫捕获的详细诊断
    private const val F_ALL = "crash_log.txt"     // 累计追加（帮忙攒多个样本）
    private const val F_SEEN = "crash_seen.txt"   // 已看过提示的签名（不重复打扰）
    @Volatile private var installed = false

    /** Application.onCreate 调用一次。 */
    fun install(app: Application) {
        // Repeated calls return here, so the previous handler is captured once and is never
        // wrapped in this handler.
        if (installed) return
        installed = true
        Trace.init(app) // 崩溃 dump 要用 Trace，先初始化
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            runCatching { writeCrash(app, t, e) }
            // Writing and handing on are in separate runCatching blocks, so a failed write still
            // passes the crash to the previous handler or ends the process.
            runCatching {
                // 交回系统收尾，没有上层处理器就直接结束进程
                if (previous != null) previous.uncaughtException(t, e)
                else android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
    }

    /** 落盘一次崩溃：线程名 + 异常 + 堆栈 + Trace dump。 */
    fun writeCrash(app: Application, t: Thread, e: Throwable) {
        val stack = StringWriter().also { sw -> runCatching { e.printStackTrace(PrintWriter(sw)) } }.toString()
        val now = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        val text = CrashText.report(
            now, deviceName(), versionName(app), versionCode(app),
            runCatching { Trace.scene() }.getOrDefault(""),
            t.name ?: "",
            e.javaClass.name + ": " + (e.message ?: ""),
            stack,
            runCatching { Trace.dump() }.getOrDefault("")
        )
        // The latest-crash file is overwritten each time, while the history file keeps growing
        // with a separator after every report; failures in either write are swallowed.
        runCatching { File(app.filesDir, F_LAST).writeText(text) }
        runCatching { File(app.filesDir, F_ALL).appendText(text + "\n===== 上一条 =====\n\n") }
    }

    /** 主动把 Throwable 落盘（记在当前线程名下）。 */
    fun report(app: Application, e: Throwable) {
        runCatching { writeCrash(app, Thread.currentThread(), e) }
    }

    /** 下次启动时调：返回需要提示的崩溃文本（首次见过的新崩溃）；无或已看过返回 null。
     *  只用签名比对（不存全文）。 */
    fun pendingReport(app: Application): String? {
        val last = runCatching { File(app.filesDir, F_LAST).takeIf { it.exists() }?.readText() }.getOrNull()
        if (last.isNullOrBlank()) return null
        val seen = runCatching { File(app.filesDir, F_SEEN).takeIf { it.exists() }?.readText()?.trim() }.getOrNull()
        // Only one signature is stored, so a missing seen file or a different signature returns
        // the full text.
        if (seen != null && seen == CrashText.signature(last)) return null
        return last
    }

    /** 展示后只记签名，下次同因不重复弹（新崩溃签名不同照弹）。 */
    fun markSeen(app: Application, content: String) {
        // Overwrites rather than appends, so only the most recently shown signature is remembered;
        // an older crash that comes back after a newer one is shown again.
        runCatching { File(app.filesDir, F_SEEN).writeText(CrashText.signature(content)) }
    }

    /** 日志展示：累计全部日志优先，为空时退到最近一条。 */
    fun displayLog(app: Application): String {
        val all = runCatching { File(app.filesDir, F_ALL).takeIf { it.exists() }?.readText() }.getOrNull()
        // A blank history counts as empty and falls back to the latest file; the result is an
        // empty string when neither file can be read.
        if (!all.isNullOrBlank()) return all
        return runCatching { File(app.filesDir, F_LAST).takeIf { it.exists() }?.readText() }.getOrNull() ?: ""
    }
    fun hasLog(app: Application): Boolean =
        File(app.filesDir, F_LAST).exists() || File(app.filesDir, F_ALL).exists()

    fun clearAll(app: Application) {
        runCatching { File(app.filesDir, F_LAST).delete() }
        runCatching { File(app.filesDir, F_ALL).delete() }
        runCatching { File(app.filesDir, F_SEEN).delete() }
        runCatching { Trace.clear() }
    }

    /** "厂商 机型 / Android 版本 (SDK 版本)"；机型已以厂商开头时不重复厂商。 */
    fun deviceName(): String {
        val manu = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        // Case-insensitive prefix check: manufacturer "Abc" with model "ABC X1" gives "ABC X1",
        // and with model "X1" it gives "Abc X1". An empty manufacturer always matches, so the
        // model is used alone.
        val brand = if (model.startsWith(manu, true)) model else listOf(manu, model).filter { it.isNotBlank() }.joinToString(" ")
        return "$brand / Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
    }

    private fun versionName(app: Application): String =
        runCatching { app.packageManager.getPackageInfo(app.packageName, 0).versionName }.getOrNull() ?: "?"

    @Suppress("DEPRECATION")
    private fun versionCode(app: Application): Int =
        runCatching { app.packageManager.getPackageInfo(app.packageName, 0).versionCode }.getOrNull() ?: 0
}
