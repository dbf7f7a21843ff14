/*
 * Runs one sync pass: it reads the local snapshot through SyncDb, downloads and decrypts the
 * remote file, merges the two, writes the result back locally, then encrypts it and uploads with
 * an ETag or must-not-exist precondition. A conflict on upload refetches the remote file and runs
 * the loop once more, so at most two uploads happen before it gives up. The remote snapshot and
 * ETag carry across loop passes, while the database helper is opened and closed on each pass.
 * Failures along the way return an Outcome with a user-facing message.
 */
package com.evdenex.jizhang.data

import android.content.Context

/**
 * 同步引擎：把「本机 ⇄ 云端」串成一次事务。
 *
 * 协议（防并发）：
 *  1. 读本机全量快照（readAll）
 *  2. GET 云端文件（拿密文 + ETag）；无则当空集合（首次同步）
 *  3. 解密 → merge（各表逐条合并）
 *  4. 写回本机
 *  5. 加密合并结果 → PUT（带 ETag；新文件要求云端还不存在）
 *  6. 冲突（别人同时写）→ 重新 GET→merge→PUT 一次；再冲突就放弃，让用户重试
 *
 * sync/test 是 IO，必须在后台线程调用（调用方自己开线程）。
 */
class SyncEngine(private val context: Context) {

    /**
     * A new client is built from the config on each call; test builds two, one for the probe and
     * one for the download.
     */
    private fun client(cfg: SyncConfig) = WebDavClient(cfg.url, cfg.user, cfg.password)

    /** 测试连通，并顺带验证口令能否解开云端文件。 */
    fun test(cfg: SyncConfig): String {
        // test never throws for these checks; every result, including failures, comes back as a
        // message string.
        if (cfg.url.isBlank()) return "请先填写 WebDAV 地址"
        val r = client(cfg).test()
        return when (r) {
            is WebDavClient.TestResult.Ok -> {
                // 再顺带验一下口令能不能解开云端文件
                if (cfg.passphrase.isBlank()) r.message + "；同步口令还没填，填好才能同步"
                else client(cfg).download().fold(
                    onSuccess = { got ->
                        if (got == null) r.message + "；云端还没有同步文件，首次同步会自动创建"
                        else try {
                            // Decryption here only proves the passphrase; the plaintext is
                            // discarded, and on failure the exception's message is shown instead.
                            SyncCrypto.decrypt(got.bytes, cfg.passphrase)
                            r.message + "；云端同步文件存在，口令正确 ✓"
                        } catch (e: SyncCryptoException) { e.message ?: "口令或文件有问题" }
                    },
                    onFailure = { e -> "下载失败：${e.message ?: "未知错误"}" }
                )
            }
            is WebDavClient.TestResult.Failed -> r.message
        }
    }

    /** 执行一次 pull → merge → push。 */
    fun sync(cfg: SyncConfig): Outcome {
        if (!cfg.ready) return Outcome(false, "同步还没配置好（要有地址和同步口令）")
        val cli = client(cfg)

        // remote and etag live outside the loop: on the first pass they come from the download
        // below, and on the retry they come from the Conflict branch, so the top of the loop
        // downloads only when attempt is 0.
        var remote: Snapshot? = null
        var etag: String? = null
        var attempt = 0
        // Two passes at most: the first and one retry after a conflict; a second conflict ends the
        // loop and reaches the final failure return.
        while (attempt < 2) {
            // ---- 1 本机快照 ----
            val helper = DbHelper(context)
            val db = SyncDb(helper)
            val local = db.readAll()
            val localRows = local.rowCount
            // 粗略判断本机有没有同步编号没盖全的行
            val untagged = try { db.rawRowCount() - localRows } catch (e: Throwable) { 0 }

            // ---- 2 云端快照 ----
            if (attempt == 0) {
                // The helper is still open here, so every early return closes it first.
                val got = cli.download().getOrElse { e ->
                    helper.close(); return Outcome(false, "下载失败：${e.message ?: "未知错误"}")
                }
                // got 为 null：云端还没有文件（首次同步）
                if (got != null) {
                    val plain = try {
                        SyncCrypto.decrypt(got.bytes, cfg.passphrase)
                    } catch (e: SyncCryptoException) {
                        helper.close(); return Outcome(false, e.message ?: "解密失败")
                    }
                    remote = try {
                        Snapshot.fromJson(plain.toString(Charsets.UTF_8))
                    } catch (e: Exception) {
                        helper.close(); return Outcome(false, "云端文件读不懂（${e.message ?: "格式错误"}）")
                    }
                    // The ETag is kept so the upload succeeds only if the remote file is unchanged
                    // since this download.
                    etag = got.etag
                }
            }

            // ---- 3 合并 ----
            val merged = merge(local, remote)

            // ---- 4 写回本机 ----
            val pulled = try { db.applyMerged(merged, local) } catch (e: Exception) {
                helper.close(); return Outcome(false, "写入本机失败：${e.message ?: "未知错误"}")
            }
            // The helper closes before the upload, so no database handle stays open during the
            // network call and the later return paths need no close.
            helper.close()

            // ---- 5 推送 ----
            val encrypted = try {
                // encrypt picks a new salt and IV on every pass, so a retried upload differs byte
                // for byte from the first.
                SyncCrypto.encrypt(merged.toJson().toByteArray(Charsets.UTF_8), cfg.passphrase)
            } catch (e: Exception) { return Outcome(false, "加密失败：${e.message ?: "未知错误"}") }

            // With an ETag, the PUT is conditional on it. With no remote file, it must not
            // overwrite a file another device created in the meantime.
            when (val pushed = cli.upload(encrypted, etag = etag, ifNoneMatch = (remote == null))) {
                is WebDavClient.PutResult.Ok -> {
                    // With no remote file, the remote count is reported as 0.
                    val remoteRows = remote?.rowCount ?: 0
                    // 两件会让“对账对不上”的事，都在对话框里点出来
                    val notes = buildList {
                        if (untagged > 0) add("本机有 $untagged 行没被同步收录（历史数据缺同步编号？请截图反馈）")
                        // localRows is the pre-merge local count, so a mismatch with the remote
                        // count signals that the merge changed at least one side.
                        if (remote != null && remoteRows != localRows)
                            add("两边条数不一致 → 本机（${local.breakdown()}）｜云端（${remote.breakdown()}）")
                    }.joinToString("；").let { if (it.isEmpty()) "" else "　⚠ $it" }
                    return Outcome(
                        true,
                        "同步完成：本机 $localRows 条，云端 $remoteRows 条，更新 $pulled 条$notes"
                    )
                }
                is WebDavClient.PutResult.Conflict -> {
                    // 别人同时写了：重新拉云端，回到循环顶再 merge 再推
                    val got = cli.download().getOrElse { e ->
                        return Outcome(false, "上传冲突后重试失败：${e.message ?: "未知错误"}")
                    }
                    // If the file vanished after the conflict, remote and etag become null, so the
                    // next PUT again requires that no file exists.
                    if (got != null) {
                        val plain = try {
                            SyncCrypto.decrypt(got.bytes, cfg.passphrase)
                        } catch (e: SyncCryptoException) { return Outcome(false, e.message ?: "解密失败") }
                        remote = try {
                            Snapshot.fromJson(plain.toString(Charsets.UTF_8))
                        } catch (e: Exception) { return Outcome(false, "云端文件读不懂（${e.message ?: "格式错误"}）") }
                        etag = got.etag
                    } else {
                        remote = null
                        etag = null
                    }
                    attempt += 1
                    continue
                }
                is WebDavClient.PutResult.Failed -> return Outcome(false, pushed.message)
            }
        }
        // Reached only after two conflicting uploads in a row.
        return Outcome(false, "同步冲突反复出现，请稍后再试")
    }

    /**
     * at defaults to the time the Outcome is created.
     */
    data class Outcome(val ok: Boolean, val message: String, val at: Long = System.currentTimeMillis())

    companion object {
        const val DEFAULT_CHUNK = 0

        /** 合并本机与云端快照；云端为空时直接用本机快照，否则各表逐一合并。 */
        fun merge(local: Snapshot, remote: Snapshot?): Snapshot {
            // With no remote snapshot the local one is returned as is, keeping its own timestamp;
            // otherwise deviceId stays local and the second field is set to now.
            if (remote == null) return local
            return Snapshot(
                local.deviceId,
                System.currentTimeMillis(),
                SyncMerge.merge(local.cats, remote.cats),
                SyncMerge.merge(local.tags, remote.tags),
                SyncMerge.merge(local.txs, remote.txs),
                SyncMerge.merge(local.links, remote.links),
                SyncMerge.merge(local.scheds, remote.scheds)
            )
        }
    }
}
