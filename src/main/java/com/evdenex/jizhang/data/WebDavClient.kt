/*
 * Talks to a WebDAV server over HttpURLConnection with HTTP Basic auth to probe, download and
 * upload a single sync file. The user's address is first normalized by the companion helpers into
 * a file URL and a directory URL. Each public call then goes through requestWithBody, which opens
 * a fresh connection, reads the whole response into memory and disconnects. The ETag returned by
 * download is later sent back as If-Match, or If-None-Match: * is sent on first creation, so that
 * a 412 reveals the remote copy changed in between. Results come back as sealed types or Result
 * instead of thrown exceptions.
 */
package com.evdenex.jizhang.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * 轻量 WebDAV 客户端（HTTP Basic）。坚果云等只需 GET/PUT/HEAD。
 * 用户填的地址可以是文件夹，也可以直接是同步文件；文件夹地址会自动拼上 [FILE_NAME]。
 * 文件状态用 ETag 做乐观锁防覆盖：上传带 If-Match，412 表示云端已被别处改过。
 * 请求带连接/读取超时。
 */
class WebDavClient(
    /** 用户填的 WebDAV 地址（文件夹或 .enc 同步文件），文件夹后面拼 jizhang-sync-v1.enc。 */
    val url: String,
    private val user: String = "",
    private val password: String = "",
    private val connectTimeoutMs: Int = 15_000,
    private val readTimeoutMs: Int = 30_000,
) {
    /** WebDAV 地址 → 同步文件地址（拼上 /jizhang-sync-v1.enc）。 */
    val fileUrl: String get() = fileUrlOf(url)
    val dirUrl: String get() = dirUrlOf(url)

    sealed interface TestResult {
        data class Ok(val message: String) : TestResult
        data class Failed(val message: String) : TestResult
    }

    /**
     * HEAD 一次 fileUrl 检查连通性 + 鉴权：200 有文件、404 目录在但还没文件、401/403 密码不对、
     * 400/405/501 时改用 GET 再试一次。错就给说人话的原因。
     */
    fun test(): TestResult {
        // fileUrl is empty only when the trimmed address is empty.
        if (fileUrl.isEmpty()) return TestResult.Failed("请先填写 WebDAV 地址")
        // Comparing dirUrl rather than url rejects both the bare root address and a file placed
        // directly inside it.
        if (dirUrl.equals("https://dav.jianguoyun.com/dav/", ignoreCase = true)) {
            return TestResult.Failed("坚果云不能在 /dav/ 根目录直接放文件：请先在网盘里建一个文件夹，地址填到文件夹，例如 https://dav.jianguoyun.com/dav/jizhang/")
        }
        val head = try {
            requestWithBody("HEAD", fileUrl, ByteArray(0), emptyMap()).first.let { code ->
                // HEAD 被拒（400/405/501）→ 改 GET 再试一次。
                if (code == 400 || code == 405 || code == 501) requestWithBody("GET", fileUrl, ByteArray(0), emptyMap()).first
                else code
            }
        } catch (e: IOException) {
            return TestResult.Failed("连不上服务器：${e.message ?: e.javaClass.simpleName}")
        }
        // A 405 or 501 here means the GET retry returned that code too.
        return when (head) {
            200 -> TestResult.Ok("连接成功，云端已有同步文件")
            404 -> TestResult.Ok("连接成功（目录里还没有同步文件，首次同步会自动创建）")
            401 -> TestResult.Failed("账号或密码不对（服务器返回 401）${httpHint()}")
            403 -> TestResult.Failed("服务器拒绝访问（403）：密码不对，或这个位置不能读写。指向文件夹的地址更保险，例如 …/dav/你的文件夹/${httpHint()}")
            405, 501 -> TestResult.Failed("服务器不支持探测（返回 $head），可直接点「立即同步」试试")
            else -> TestResult.Failed("服务器返回 $head，请检查地址${httpHint()}")
        }
    }

    /** 给人看的提示片段，按地址特征随手加点（坚果云常见坑）。 */
    private fun httpHint(): String = when {
        fileUrl.startsWith("http://") -> "。地址建议改成 https://"
        fileUrl.contains("jianguoyun") -> "。坚果云要用「应用密码」，不是登录密码"
        else -> ""
    }

    /**
     * etag is null when the server sends no ETag header, and passing that null to upload makes the
     * PUT unconditional.
     */
    data class Got(val bytes: ByteArray, val etag: String?)

    // 云端还没有同步文件时成功返回 null；其他失败走 Result.failure。
    fun download(): Result<Got?> = try {
        /**
         * A response with no readable stream yields null bytes, which 200 turns into an empty
         * array.
         */
        val (code, bytes, etag) = requestWithBody("GET", fileUrl, ByteArray(0), emptyMap())
        when (code) {
            200 -> Result.success(Got(bytes ?: ByteArray(0), etag))
            401, 403 -> Result.failure(IOException("账号或密码不对（$code）"))
            // Absence is a success with null, so callers can tell "no file yet" apart from a real
            // failure.
            404 -> Result.success(null)
            else -> Result.failure(IOException("下载失败，服务器返回 $code"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** ifNoneMatch=true → If-None-Match: *（仅当云端不存在该文件才建，412 = 已存在）。 */
    sealed interface PutResult { data class Ok(val etag: String?) : PutResult; object Conflict : PutResult; data class Failed(val message: String) : PutResult }

    /**
     * If ifNoneMatch is true, any etag is ignored; with neither ifNoneMatch nor an etag, the PUT
     * overwrites whatever is stored remotely.
     */
    fun upload(bytes: ByteArray, etag: String?, ifNoneMatch: Boolean = false): PutResult {
        // 失败返回说人话的原因（401/403 密码 / 404、409 目录不存在 / 412 冲突等）。
        return try {
            val headers = mutableMapOf<String, String>()
            if (ifNoneMatch) headers["If-None-Match"] = "*"
            else if (etag != null) headers["If-Match"] = etag
            val (code, _, newEtag) = requestWithBody("PUT", fileUrl, bytes, headers)
            when {
                // newEtag may be null if the server omits the header.
                code in 200..299 -> PutResult.Ok(newEtag)
                code == 412 -> PutResult.Conflict  // If-Match 不符：云端已被别处改过
                code == 401 || code == 403 -> PutResult.Failed("账号或密码不对（$code）${httpHint()}")
                code == 404 || code == 409 -> PutResult.Failed("目录不存在，建不了文件（服务器返回 $code）：WebDAV 地址要填到「文件夹」，先在网盘里建一个文件夹再把地址指到它（坚果云例：…/dav/jizhang/）")
                else -> PutResult.Failed("上传失败，服务器返回 $code")
            }
        } catch (e: Exception) {
            PutResult.Failed("上传失败：${e.message ?: e.javaClass.simpleName}")
        }
    }

    /** 带着认证发请求，只返回状态码和 ETag。 */
    private fun request(method: String, url: String, body: ByteArray, headers: Map<String, String>): Pair<Int, String?> =
        requestWithBody(method, url, body, headers).let { (code, _, etag) -> code to etag }

    /** 同 [request] 但连响应体一起返回（整个读进内存）。 */
    private fun requestWithBody(method: String, url: String, body: ByteArray, headers: Map<String, String>): Triple<Int, ByteArray?, String?> {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = connectTimeoutMs
            readTimeout = readTimeoutMs
            requestMethod = method
            instanceFollowRedirects = true
            // Credentials are attached only when user is non-empty, so a password on its own is
            // never sent.
            if (user.isNotEmpty()) {
                val cred = Base64.getEncoder().encodeToString("$user:$password".toByteArray(Charsets.UTF_8))
                setRequestProperty("Authorization", "Basic $cred")
            }
            // Caller headers are set after Authorization, so a caller could replace it.
            for ((k, v) in headers) setRequestProperty(k, v)
            if (body.isNotEmpty()) {
                doOutput = true
                setRequestProperty("Content-Type", "application/octet-stream")
                // Fixed-length streaming sends the known size without buffering; an empty body
                // sets no output mode and no Content-Type.
                setFixedLengthStreamingMode(body.size)
            }
        }
        try {
            if (body.isNotEmpty()) conn.outputStream.use { it.write(body) }
            // Reading responseCode sends the request; error codes are returned here rather than
            // thrown, which is why error responses are read from errorStream.
            val code = conn.responseCode
            val etag = conn.getHeaderField("ETag")
            // errorStream can be null, leaving responseBytes null.
            val responseBytes = (if (code in 200..299) conn.inputStream else conn.errorStream)?.use { it.readBytes() }
            return Triple(code, responseBytes, etag)
        } finally {
            // Runs even when writing or reading throws, so no connection is left open.
            conn.disconnect()
        }
    }

    companion object {
        /** 把用户填的地址（可能是文件夹，也可能直接是 .enc 文件）规范化为指向同步文件的完整地址。 */
        fun fileUrlOf(raw: String): String {
            val u = raw.trim()
            return when {
                u.isEmpty() -> ""
                // The check is case-sensitive, so ".ENC" counts as a folder and gets the file name
                // appended.
                u.endsWith(".enc") -> u
                u.endsWith("/") -> u + FILE_NAME
                else -> "$u/$FILE_NAME"
            }
        }

        /** 同步文件所在目录。 */
        fun dirUrlOf(raw: String): String {
            val f = fileUrlOf(raw)
            val i = f.lastIndexOf('/')
            // Empty input has no slash, so it falls through and returns "".
            return if (i >= 0) f.substring(0, i + 1) else f
        }

        /** 云端同步文件名。 */
        const val FILE_NAME = "jizhang-sync-v1.enc"
    }
}
