/*
 * AppStore keeps the app's settings as Compose state, mirrors every change into Prefs, and wraps
 * the DAO calls for entries, schedules and deletes. Data-changing calls end in bump(), which
 * raises dataVersion so readers recompose, refreshes the home widget, and schedules a debounced
 * WebDAV sync. Syncs and connection tests run on one background thread, and their results come
 * back to the main thread through mainHandler. Deleted entries are kept in memory for undo; their
 * photo files are removed only when the delete is committed.
 */
package com.evdenex.jizhang.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evdenex.jizhang.ui.Accent
import com.evdenex.jizhang.ui.Skin
import com.evdenex.jizhang.ui.SkinPattern
import com.evdenex.jizhang.ui.Accents
import com.evdenex.jizhang.ui.patternOf
import com.evdenex.jizhang.ui.skinKeyOfLegacyAccent
import com.evdenex.jizhang.ui.skinOf
import com.evdenex.jizhang.util.MonthPeriod
import com.evdenex.jizhang.util.Sfx
import com.evdenex.jizhang.widget.MonthWidget
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class AppStore(context: Context) {

    private val appContext = context.applicationContext
    val db = DbHelper(context)
    val dao = Dao(db)
    private val prefs = Prefs(context)

    var accentKey by mutableStateOf(prefs.accentKey)
        private set
    var themeKey by mutableStateOf(
        prefs.themeKey.ifEmpty { skinKeyOfLegacyAccent(prefs.accentKey).also { prefs.themeKey = it } }
    )
    /**
     * The fallback reads themeKey, so this property must stay declared after themeKey.
     */
    var patternKey by mutableStateOf(
        prefs.patternKey.ifEmpty { skinOf(themeKey).defaultPattern.key.also { prefs.patternKey = it } }
    )
        private set
    var followSystemDark by mutableStateOf(prefs.followSystemDark)
        private set
    var photoEnabled by mutableStateOf(prefs.photoEnabled)
        private set
    var sfxEnabled by mutableStateOf(prefs.sfxEnabled)
        private set
    var defaultTxType by mutableStateOf(prefs.defaultTxType)
        private set
    var monthStartDay by mutableStateOf(prefs.monthStartDay)
        private set
    var fabPosX by mutableStateOf(prefs.fabPosX)
        private set
    var fabPosY by mutableStateOf(prefs.fabPosY)
        private set
    fun setFabPos(fx: Float, fy: Float) {
        // Positions are stored as fractions clamped to 0..1; for example, 1.3 becomes 1.0 and -0.2
        // becomes 0.0.
        fabPosX = fx.coerceIn(0f, 1f); fabPosY = fy.coerceIn(0f, 1f)
        prefs.fabPosX = fabPosX; prefs.fabPosY = fabPosY
    }
    /**
     * Only refresh() increments this counter; readers key their queries on it to reload after a
     * change.
     */
    var dataVersion by mutableStateOf(0)
        private set

    // 自建 WebDAV 同步（手动 + 自动）——见 SyncEngine。
    var syncEnabled by mutableStateOf(prefs.syncEnabled); private set
    var syncRunning by mutableStateOf(false); private set
    var syncMsg by mutableStateOf(prefs.syncLastMsg); private set

    // 同步配置与上次结果也走 state：Prefs 是普通 SharedPreferences，
    // 直接写不会触发 Compose 重组。
    var syncLastAt by mutableStateOf(prefs.syncLastAt); private set
    var syncUrl by mutableStateOf(prefs.syncUrl); private set
    var syncUser by mutableStateOf(prefs.syncUser); private set
    var syncPassword by mutableStateOf(prefs.syncPassword); private set
    var syncPassphrase by mutableStateOf(prefs.syncPassphrase); private set

    /** WebDAV 地址 + 同步口令都填了才算能同步 */
    val syncReady: Boolean get() = syncUrl.isNotBlank() && syncPassphrase.isNotBlank()
    /**
     * Built fresh on each read, so callers capture one snapshot before handing work to syncExec
     * and the worker never reads Compose state.
     */
    private val syncConfig get() = SyncConfig(syncUrl, syncUser, syncPassword, syncPassphrase)

    /**
     * Enabling starts an immediate sync. Disabling cancels a queued debounced run without
     * interrupting one that is already running.
     */
    fun updateSyncEnabled(v: Boolean) { syncEnabled = v; prefs.syncEnabled = v; if (v) syncNow() else pendingSync?.cancel(false) }

    /** 保存同步配置（服务地址 / 用户名 / 密码 / 同步口令）；读回靠 state，见上方注释。 */
    fun updateSyncConfig(url: String, user: String, password: String, passphrase: String) {
        // The URL and user name are trimmed; the password and passphrase are stored exactly as
        // typed.
        syncUrl = url.trim().also { prefs.syncUrl = it }
        syncUser = user.trim().also { prefs.syncUser = it }
        syncPassword = password.also { prefs.syncPassword = it }
        syncPassphrase = passphrase.also { prefs.syncPassphrase = it }
    }

    /** 测试连接：结果经 [onResult] 回到主线程。 */
    fun testSync(onResult: (String) -> Unit) {
        val cfg = syncConfig
        syncExec.execute {
            val msg = runCatching { SyncEngine(appContext).test(cfg) }
                .getOrElse { "测试失败：${it.message ?: "未知错误"}" }
            mainHandler.post { onResult(msg) }
        }
    }

    fun syncNow(manual: Boolean = true) {
        // Automatic calls (manual = false) skip the enabled check here because scheduleAutoSync
        // already made it.
        if (!syncEnabled && manual) return
        // syncRunning is set before the task is queued and cleared only in the posted block, so a
        // second call cannot start an overlapping sync.
        if (syncRunning) return
        val cfg = syncConfig
        // Only manual calls report a missing configuration; automatic calls return silently.
        if (!cfg.ready) { if (manual) { syncMsg = "同步还没配置好（要有 WebDAV 地址和同步口令）"; prefs.syncLastMsg = syncMsg }; return }
        syncRunning = true
        syncExec.execute {
            // runCatching turns any throwable into a failed Outcome, so the posted block still
            // runs and resets syncRunning.
            val out = runCatching { SyncEngine(appContext).sync(cfg) }
                .getOrElse { SyncEngine.Outcome(false, "同步失败：${it.message ?: "未知错误"}") }
            // Prefs are written on the worker thread; the Compose state is updated only inside the
            // main-thread post.
            prefs.syncLastAt = out.at; prefs.syncLastMsg = out.message
            mainHandler.post {
                syncLastAt = out.at; syncMsg = out.message; syncRunning = false
                if (out.ok) refresh()   // 同步改动了本地，刷新一次读侧
            }
        }
    }

    /** 改动动作后排一次防抖同步（5 秒后），新的改动会取消还没跑的那次 */
    private var pendingSync: ScheduledFuture<*>? = null
    private fun scheduleAutoSync() {
        if (!syncEnabled || !syncReady) return
        // Debounce example: edits at 0 s and 3 s cancel the first run, and a single sync fires at
        // 8 s.
        pendingSync?.cancel(false)
        // syncNow reads and sets Compose state, so the run is handed to the main thread.
        pendingSync = syncExec.schedule({ mainHandler.post { syncNow(false) } }, 5, TimeUnit.SECONDS)
    }

    /** 应用回前台时自动同步一次 */
    fun syncOnStart() { if (syncEnabled && syncReady) syncNow(true) }

    /** 根据 key 反查 accent，查不到回退到第一个 */
    val accent: Accent get() = Accents.firstOrNull { it.key == accentKey } ?: Accents[0]
    val skin: Skin get() = skinOf(themeKey)
    val pattern: SkinPattern get() = patternOf(patternKey)

    fun setSkin(key: String) { themeKey = key; prefs.themeKey = key; bump() }
    /**
     * The key is normalised through patternOf, so the stored value is whatever pattern patternOf
     * resolves.
     */
    fun setPattern(key: String) { patternKey = patternOf(key).key; prefs.patternKey = patternKey; bump() }

    /**
     * Changing the accent also switches to the skin mapped from it, and setSkin performs the bump.
     */
    fun setAccent(key: String) { accentKey = key; prefs.accentKey = key; setSkin(skinKeyOfLegacyAccent(key)) }

    fun updateFollowSystemDark(v: Boolean) { followSystemDark = v; prefs.followSystemDark = v }
    fun updatePhotoEnabled(v: Boolean) { photoEnabled = v; prefs.photoEnabled = v }
    fun updateSfxEnabled(v: Boolean) { sfxEnabled = v; prefs.sfxEnabled = v; Sfx.enabled = v }
    /**
     * Any value other than INCOME is stored as EXPENSE.
     */
    fun updateDefaultTxType(v: Int) { defaultTxType = if (v == TxType.INCOME) TxType.INCOME else TxType.EXPENSE; prefs.defaultTxType = defaultTxType }
    /**
     * Bumps because a different start day moves the month boundaries that readers compute.
     */
    fun updateMonthStartDay(v: Int) { monthStartDay = MonthPeriod.clampStartDay(v); prefs.monthStartDay = monthStartDay; bump() }

    /**
     * Scheduling errors are swallowed so that a failed sync setup never fails the data change that
     * called bump.
     */
    fun bump() { refresh(); runCatching { scheduleAutoSync() } }

    private fun refresh() {
        dataVersion++
        runCatching { MonthWidget.refresh(appContext) }   // 桌面小组件跟着刷新
    }

    /**
     * A counter, not a flag: every request changes the value, so observers react even to repeated
     * requests.
     */
    var addEntryRequest by mutableStateOf(0); private set

    fun requestAddEntry() { addEntryRequest++ }

    // schedules
    /** 所有定时记账模板（见 [SchedEngine]）。 */
    fun schedules() = dao.schedules()
    /** 按 id 取一条定时记账模板。 */
    fun scheduleById(id: Long) = dao.scheduleById(id)

    /** 新建一条定时记账模板，返回新模板 id，成功时 [bump]。 */
    fun addSchedule(s: Sched): Long {
        // The generation marker is reset to 0 for the new template, and bump runs only when the
        // insert returned a positive id.
        val id = dao.addSchedule(s.copy(lastGeneratedEpochDay = 0L))
        if (id > 0) bump()
        return id
    }
    fun updateSchedule(s: Sched) { dao.updateSchedule(s); bump() }
    fun setSchedEnabled(id: Long, enabled: Boolean) { dao.setScheduleEnabled(id, enabled); bump() }   // 暂停/恢复即刻反映到小组件
    fun deleteSchedule(id: Long) { dao.deleteSchedule(id); bump() }
    /** 批量补记；有真入账时刷新一次读侧。 */
    fun catchUpScheduled(): Int { val n = SchedEngine.catchUp(dao); if (n > 0) bump(); return n }

    // search prefs
    fun recentSearches() = prefs.getRecentSearches()
    fun addRecentSearch(q: String) { prefs.addRecentSearch(q) }
    fun clearRecentSearches() { prefs.clearRecentSearches() }

    // Delete + undo: the deleted rows and their tag ids are kept so that an
    // undo can put them back; photo files are only removed on commit.
    private var pendingDelete: Pair<List<Tx>, Map<Long, List<Long>>>? = null

    /** 删单笔。挂撤销窗口，真删照片等 [commitDelete]。 */
    fun deleteTx(tx: Tx) = deleteTxs(listOf(tx))

    /**
     * 批量删：记下被删的账和它们的标签 id 供撤销，再从库里删掉。
     * 照片文件等 [commitDelete] / [commitPendingDelete] 再清。
     */
    fun deleteTxs(txs: List<Tx>) {
        if (txs.isEmpty()) return
        // Tags are read before the delete because the rows are gone afterwards.
        val tagMap = dao.txTagsMap(txs.map { it.id })
        // Replaces any earlier pending batch.
        pendingDelete = txs to tagMap.mapValues { (_, tags) -> tags.map { it.id } }
        dao.deleteTxs(txs.map { it.id })
        bump()
    }

    /** 撤销刚删的账，重新插入并带回它的标签 */
    fun undoDelete(): Boolean {
        // Returns false when there is nothing to undo.
        val (txs, tagMap) = pendingDelete ?: return false
        txs.forEach { tx ->
            // 换新的同步编号：旧编号已是墓碑，沿用的话下次同步会把它再删一次
            val newId = dao.insertTx(tx.copy(globalId = ""))
            // Tags are restored only when the re-insert succeeded; they are looked up by the old
            // id and attached to the new one.
            if (newId > 0) {
                val tagIds = tagMap[tx.id]?.takeIf { it.isNotEmpty() }
                if (tagIds != null) dao.setTxTags(newId, tagIds)
            }
        }
        // Clearing the snapshot makes a second undo return false.
        pendingDelete = null
        bump()
        return true
    }

    /** 撤销窗口过去、未撤销：这批账的照片文件一并清掉 */
    fun commitDelete(tx: Tx) {
        val pending = pendingDelete ?: return
        // A commit for an entry outside the current batch is ignored, so a late callback from an
        // older delete cannot finalise a newer batch.
        if (pending.first.isEmpty() || pending.first.none { it.id == tx.id }) return  // not part of the pending batch
        pendingDelete = null
        // Photos for the whole batch are removed, not just for tx.
        pending.first.forEach { ImageStore.deleteFor(appContext, it) }
    }

    /** 把挂着的待删直接落定：清掉照片文件，之后不能再撤销。 */
    fun commitPendingDelete() {
        // Same as commitDelete, but without matching an entry: whatever is pending is finalised.
        val pending = pendingDelete ?: return
        pendingDelete = null
        pending.first.forEach { ImageStore.deleteFor(appContext, it) }
    }

    /** 多选「改类别」：把这批账改到同一类别。 */
    fun setTxCategory(ids: List<Long>, categoryId: Long) {
        // A non-positive category id is rejected.
        if (ids.isEmpty() || categoryId <= 0) return
        dao.setCategoryBatch(ids, categoryId)
        bump()
    }

    /** 把这批账从指定标签摘出来（不开撤销）。 */
    fun removeTagFromTxs(ids: List<Long>, tagId: Long) {
        if (ids.isEmpty()) return
        dao.removeTagBatch(ids, tagId)
        bump()
    }

    /** 区间内的账目数，只查不删。 */
    fun countInRange(startEpochDay: Long, endEpochDay: Long): Int =
        dao.txsInRange(startEpochDay, endEpochDay).size

    /**
     * 清老账/清全部共用的区间删：先清掉区间内各笔的照片文件，再删库，
     * 返回删掉的笔数。不带撤销窗口。
     */
    fun clearRange(startEpochDay: Long, endEpochDay: Long): Int {
        // Photos are removed first, since the rows can no longer be listed once they are deleted.
        dao.txsInRange(startEpochDay, endEpochDay).forEach { ImageStore.deleteFor(appContext, it) }
        // n is the row count the DAO reports as deleted.
        val n = dao.deleteTxsInRange(startEpochDay, endEpochDay)
        commitPendingDelete()         // 区间删之后不留撤销，挂着那批的照片一并清掉
        bump()
        return n
    }

    /** 全清入口用的哨兵区间：没有真实账目会落在这之外。 */
    fun clearAll(): Int = clearRange(Long.MIN_VALUE, Long.MAX_VALUE)

    /** 清老账的密码门槛（见 [Prefs.setClearPassword]）。 */
    fun hasClearPassword(): Boolean = prefs.hasClearPassword
    fun setClearPassword(password: String) = prefs.setClearPassword(password)
    fun verifyClearPassword(password: String): Boolean = prefs.verifyClearPassword(password)

    /**
     * Used to return worker results to the main thread, where Compose state and UI callbacks are
     * touched.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A single daemon thread, so syncs, tests and debounce timers run one at a time and never keep
     * the process alive.
     */
    private val syncExec: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "jizhang-sync").apply { isDaemon = true } }

}
