/*
 * Fetches a JSON update description over HTTP, builds an UpdateInfo from it and compares its
 * version with the running build's version name. Every outcome is mapped to a CheckResult. A
 * non-200 status, or any exception such as a network error, a missing required key or a malformed
 * URL, becomes Failed with a message. newer() decides between Available and Latest.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.BuildConfig
import com.evdenex.jizhang.data.CheckResult
import com.evdenex.jizhang.data.UpdateInfo
import com.evdenex.jizhang.data.Updater
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * 读 Updater.serverUrl 上的更新描述，和当前版本比较（按点分数字逐段比）。
 * 阻塞调用，放在 IO 线程里跑。下载地址可写相对地址，相对更新描述解析。
 */
internal fun checkForUpdate(): CheckResult = try {
    val conn = URL(Updater.serverUrl).openConnection() as HttpURLConnection
    conn.connectTimeout = 15_000
    conn.readTimeout = 30_000
    try {
        val code = conn.responseCode
        if (code != 200) CheckResult.Failed("检查更新失败：服务器返回 $code")
        else {
            val o = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            val info = UpdateInfo(
                version = o.getString("version"),
                changelog = o.optString("changelog"),
                force = o.optBoolean("force"),
                sha256 = o.getString("sha256"),
                url = URL(URL(Updater.serverUrl), o.getString("url")).toString(),
            )
            if (newer(info.version, BuildConfig.VERSION_NAME)) CheckResult.Available(info) else CheckResult.Latest
        }
    } finally {
        // Runs even when reading or parsing throws; that exception then reaches the outer catch.
        conn.disconnect()
    }
} catch (e: Exception) {
    CheckResult.Failed("检查更新失败：${e.message ?: e.javaClass.simpleName}")
}

// "0.10.0" 比 "0.2.03" 新：逐段按数字比，缺的段当 0。
private fun newer(a: String, b: String): Boolean {
    // Non-numeric segments count as 0, so "1.2-rc" compares as [1, 0].
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (d != 0) return d > 0
    }
    // All segments equal, as with "1.2" against "1.2.0", means not newer, so the same version
    // reports Latest.
    return false
}
