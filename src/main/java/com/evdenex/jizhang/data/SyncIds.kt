/*
 * Supplies the identifiers sync relies on: random UUID global IDs, link IDs built from two global
 * IDs, and a device ID stored in a key-value meta table. ensureDeviceId reads that table once,
 * creating it if needed, and then serves the value from a process-wide cache.
 */
package com.evdenex.jizhang.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.util.UUID

/**
 * 同步身份管理：
 *  - deviceId：本机唯一 ID，存在 meta 键值表的 `device_id` 键里，首次使用时生成并缓存在进程内
 *  - newGlobalId()：UUID，跨设备稳定。关联行的 globalId 由流水/标签的 globalId 拼成，见 [linkGlobalId]。
 */
object SyncIds {
    const val T_META = "meta"
    const val K_DEVICE = "device_id"

    /** 每进程一次，缓存免得反复查库。 */
    @Volatile private var cachedDevice: String? = null

    fun newGlobalId(): String = UUID.randomUUID().toString()

    /** 关联行的跨设备稳定 ID：由它指向的流水、标签各自的 globalId 拼成。 */
    fun linkGlobalId(txGid: String, tagGid: String): String = "$txGid:$tagGid"

    /** 确保 meta 表存在（IF NOT EXISTS，可重复执行）。 */
    fun ensureMetaTable(db: SQLiteDatabase) {
        // k is the primary key, so each key has at most one row, which the replace insert in
        // ensureDeviceId depends on.
        db.execSQL("CREATE TABLE IF NOT EXISTS $T_META (k TEXT PRIMARY KEY, v TEXT NOT NULL)")
    }

    /** 取本机 deviceId；没有就生成落盘。 */
    @Synchronized fun ensureDeviceId(db: SQLiteDatabase): String {
        // A cache hit skips the database entirely; only resetCacheForTest clears the cache so the
        // next call reads the table again.
        cachedDevice?.let { return it }
        ensureMetaTable(db)
        db.rawQuery("SELECT v FROM $T_META WHERE k=?", arrayOf(K_DEVICE)).use { c ->
            if (c.moveToFirst()) {
                val v = c.getString(0) ?: ""
                // An empty stored value is treated as missing and falls through to generating a
                // new ID.
                if (v.isNotEmpty()) {
                    cachedDevice = v
                    return v
                }
            }
        }
        // This is reached when there is no row or its value is empty; the CONFLICT_REPLACE insert
        // overwrites any existing row on key k.
        val fresh = newGlobalId()
        val v = ContentValues().apply {
            put("k", K_DEVICE)
            put("v", fresh)
        }
        // REPLACE：只有空的 device_id 行会走到这里，用新 id 盖掉它
        db.insertWithOnConflict(T_META, null, v, SQLiteDatabase.CONFLICT_REPLACE)
        cachedDevice = fresh
        return fresh
    }

    /** 测试用：清空进程内缓存。 */
    fun resetCacheForTest() { cachedDevice = null }
}
