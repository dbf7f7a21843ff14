/*
 * Converts between the local SQLite sync tables and in-memory Snapshot objects, then writes a
 * merged snapshot back into the local tables. readAll gathers each table's rows, keyed by
 * global_id, and resolves local foreign keys to the referenced rows' global_ids, so the result is
 * device-independent. applyMerged goes the other way. It diffs local against merged through
 * SyncMerge.applyPlan, upserts or tombstones rows, and turns global_id references back into local
 * ids. Parents are written before children (category and tag, then sched, then tx, then tx_tag).
 * Each level's global_id-to-rowid map is rebuilt after its writes, so children can resolve rows
 * that were just inserted.
 */
package com.evdenex.jizhang.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * 本地数据库同步引擎，直接操作 SQLite。
 *
 * 采用 global_id 跨设备匹配实体（rowid 仅本地用，每设备各异）。
 *
 * 合并写回遵循 ① global_id 定位匹配；② 引用用 global_id 在本地解析；③ 删除落 deleted_at 墓碑。
 */
class SyncDb(private val helper: DbHelper) {

    /** [DbV5.TABLES] 中各表的行数之和。 */
    fun rawRowCount(): Int {
        // Counts every row in each listed table, including tombstoned rows and rows with an empty
        // global_id, so this can exceed the number of snapshot entries.
        var n = 0
        val db = helper.readableDatabase
        DbV5.TABLES.forEach { t ->
            db.rawQuery("SELECT COUNT(*) FROM $t", null).use { c -> if (c.moveToFirst()) n += c.getInt(0) }
        }
        return n
    }

    /** 把本地库读出成 [Snapshot]，作为合并的本地端。含全部同步行（含已删墓碑）。 */
    fun readAll(): Snapshot {
        val db = helper.readableDatabase
        // The device id is obtained through the same database handle before the table reads; its
        // exact creation behaviour lives in SyncIds.
        val dev = SyncIds.ensureDeviceId(db)
        return Snapshot(
            deviceId = dev,
            exportedAt = System.currentTimeMillis(),
            cats = readCats(db),
            tags = readTags(db),
            txs = readTxs(db),
            links = readLinks(db),
            scheds = readScheds(db),
        )
    }

    // ---- 读取 ----
    private fun readCats(db: SQLiteDatabase): MutableList<SnapCat> {
        val out = mutableListOf<SnapCat>()
        // Rows with an empty global_id are excluded because they cannot be matched across devices;
        // tombstoned rows (deleted_at non-zero) are kept so deletions propagate.
        db.rawQuery(
            "SELECT global_id,name,icon_key,type,sort_order,is_builtin,updated_at,deleted_at,rev,device_id FROM category WHERE global_id <> ''",
            null
        ).use { c ->
            while (c.moveToNext()) out.add(
                SnapCat(c.getString(0), c.getString(1) ?: "", c.getString(2) ?: "other", c.getInt(3), c.getInt(4), c.getInt(5) != 0,
                    c.getLong(6), c.getLong(7), c.getLong(8), c.getString(9) ?: "")
            )
        }
        return out
    }
    private fun readTags(db: SQLiteDatabase): MutableList<SnapTag> {
        val out = mutableListOf<SnapTag>()
        db.rawQuery(
            "SELECT global_id,name,color,sort_order,created_at,updated_at,deleted_at,rev,device_id FROM tag WHERE global_id <> ''",
            null
        ).use { c ->
            while (c.moveToNext()) out.add(
                SnapTag(c.getString(0), c.getString(1) ?: "", c.getString(2) ?: "#8A919E", c.getInt(3),
                    c.getLong(4), c.getLong(5), c.getLong(6), c.getLong(7), c.getString(8) ?: "")
            )
        }
        return out
    }
    private fun readScheds(db: SQLiteDatabase): MutableList<SnapSched> {
        val out = mutableListOf<SnapSched>()
        // LEFT JOIN keeps schedules whose category or tag row is gone; the missing reference
        // becomes an empty gid string instead of dropping the schedule.
        db.rawQuery(
            """SELECT s.global_id,s.type,s.amount_cents,c.global_id,s.tag_id,t.global_id,s.note,
       s.first_epoch_day,s.repeat,s.enabled,s.last_generated_epoch_day,s.created_at,
       s.updated_at,s.deleted_at,s.rev,s.device_id
FROM sched s
LEFT JOIN category c ON c.id = s.category_id
LEFT JOIN tag t ON t.id = s.tag_id
WHERE s.global_id <> ''""",
            null
        ).use { c ->
            while (c.moveToNext()) out.add(
                SnapSched(
                    c.getString(0), c.getInt(1), c.getLong(2), c.getString(3) ?: "", c.getString(5) ?: "", c.getString(6) ?: "",
                    c.getLong(7), c.getInt(8), c.getInt(9) != 0, c.getLong(10), c.getLong(11), c.getLong(12), c.getLong(13),
                    c.getLong(14), c.getString(15) ?: ""
                )
            )
        }
        return out
    }
    private fun readTxs(db: SQLiteDatabase): MutableList<SnapTx> {
        val out = mutableListOf<SnapTx>()
        // Category and sched are joined to export their global_ids; a tx with no matching category
        // or sched yields an empty gid for that field.
        db.rawQuery(
            """SELECT x.global_id,x.type,x.amount_cents,c.global_id,x.note,x.date_epoch_day,x.created_at,
       s.global_id,x.updated_at,x.deleted_at,x.rev,x.device_id
FROM tx x
LEFT JOIN category c ON c.id = x.category_id
LEFT JOIN sched s ON s.id = x.sched_id
WHERE x.global_id <> ''""",
            null
        ).use { c ->
            while (c.moveToNext()) out.add(
                SnapTx(c.getString(0), c.getInt(1), c.getLong(2), c.getString(3) ?: "", c.getString(4) ?: "",
                    c.getLong(5), c.getLong(6), c.getString(7) ?: "", c.getLong(8), c.getLong(9), c.getLong(10), c.getString(11) ?: "")
            )
        }
        return out
    }
    private fun readLinks(db: SQLiteDatabase): MutableList<SnapLink> {
        val out = mutableListOf<SnapLink>()
        // Unlike the other readers, this query has no global_id filter; links are instead filtered
        // below by whether both endpoints resolve.
        db.rawQuery(
            """SELECT x.global_id,tx.global_id,t.global_id,x.global_id,x.updated_at,x.deleted_at,x.rev,x.device_id
FROM tx_tag x
LEFT JOIN tx tx ON tx.id = x.tx_id
LEFT JOIN tag t ON t.id = x.tag_id""",
            null
        ).use { c ->
            while (c.moveToNext()) {
                val globalId = c.getString(0) ?: ""
                val txGid = c.getString(1) ?: ""
                val tagGid = c.getString(2) ?: ""
                // A link whose tx or tag row is missing, or has an empty global_id, cannot be
                // addressed on another device, so it is left out of the snapshot.
                if (txGid.isEmpty() || tagGid.isEmpty()) continue
                out.add(
                    SnapLink(
                        txGid, tagGid, c.getLong(4), c.getLong(5), c.getLong(6),
                        c.getString(7) ?: ""
                    )
                )
                if (globalId.isNotEmpty()) globalId == SyncIds.linkGlobalId(txGid, tagGid)
            }
        }
        return out
    }

    // ---- 应用合并结果（写回）----
    private fun <T : SyncEntity> diff(table: String, local: List<T>, merged: List<T>, keyFn: (T) -> String): Pair<List<T>, List<String>> {
        // The table argument is not used; only the key function and the two lists decide which
        // rows are upserted and which global_ids are tombstoned.
        val plan = SyncMerge.applyPlan(local, merged, keyFn)
        return plan.upserts to plan.tombstoneIds
    }

    /**
     * 把 [merged] 中相对 [local] 的变更写回本地库，返回实际写入条数。顺序：
     * ① category/tag 插入或按 global_id 更新 ② sched 插入/更新 ③ tx 插入/更新 ④ tx_tag 链接。
     * 全部在一个事务内完成。
     */
    fun applyMerged(merged: Snapshot, local: Snapshot): Int {
        val wdb = helper.writableDatabase
        // Every write below runs in one transaction. If anything throws before
        // setTransactionSuccessful, endTransaction in the finally block rolls all of it back.
        wdb.beginTransaction()
        // n counts one per upsert that reports a positive result, plus the number of rows each
        // tombstone UPDATE changed; an ignored insert returns -1 and is not counted.
        var n = 0
        try {
            // ① category / tag
            run {
                val (ups, tomb) = diff("category", local.cats, merged.cats) { it.globalId }
                // Map built before the upserts decides insert versus update; rows inserted in this
                // loop are not in it.
                val catIds = gidMap(wdb, "category")
                for (e in ups) if (upsertCat(wdb, e, catIds) > 0) n++
                for (gid in tomb) n += tombstone(wdb, "category", gid)
            }
            // Rebuilt after the category writes so that schedules and transactions can resolve
            // categories inserted just above.
            val catIds = gidMap(wdb, "category")
            run {
                val (ups, tomb) = diff("tag", local.tags, merged.tags) { it.globalId }
                val tagIds = gidMap(wdb, "tag")
                for (e in ups) if (upsertTag(wdb, e, tagIds) > 0) n++
                for (gid in tomb) n += tombstone(wdb, "tag", gid)
            }
            val tagIds = gidMap(wdb, "tag")
            // ② sched
            run {
                val (ups, tomb) = diff("sched", local.scheds, merged.scheds) { it.globalId }
                val schedIds = gidMap(wdb, "sched")
                for (e in ups) if (upsertSched(wdb, e, schedIds, catIds, tagIds) > 0) n++
                for (gid in tomb) n += tombstone(wdb, "sched", gid)
            }
            // Must come after the sched writes; otherwise a tx that points to a newly inserted
            // schedule would get sched_id 0.
            val schedIds = gidMap(wdb, "sched")
            // ③ tx
            run {
                val (ups, tomb) = diff("tx", local.txs, merged.txs) { it.globalId }
                val txIds = gidMap(wdb, "tx")
                for (e in ups) if (upsertTx(wdb, e, txIds, catIds, schedIds) > 0) n++
                for (gid in tomb) n += tombstone(wdb, "tx", gid)
            }
            // Rebuilt after tx inserts so links to new transactions resolve; a link whose tx or
            // tag is still unknown is skipped.
            val txIds = gidMap(wdb, "tx")
            // ④ tx_tag（按 tx_id+tag_id 对齐）
            run {
                val (ups, tomb) = diff("tx_tag", local.links, merged.links) { it.globalId }
                for (l in ups) if (upsertLink(wdb, l, txIds, tagIds) > 0) n++
                for (gid in tomb) {                               // tombstone 形如 "txGid:tagGid"
                    val parts = gid.split(":")
                    // For example, "abc:def" gives two parts; a key with any other number of
                    // colon-separated parts is skipped.
                    if (parts.size != 2) continue
                    val txId = txIds[parts[0]] ?: continue
                    val tagId = tagIds[parts[1]] ?: continue
                    val now = System.currentTimeMillis()
                    wdb.compileStatement(
                        "UPDATE tx_tag SET deleted_at=?, updated_at=?, rev=rev+1, device_id=? WHERE tx_id=? AND tag_id=? AND deleted_at=0"
                    ).use { st ->
                        st.bindLong(1, now); st.bindLong(2, now); st.bindString(3, SyncIds.ensureDeviceId(wdb)); st.bindLong(4, txId); st.bindLong(5, tagId)
                        n += st.executeUpdateDelete()
                    }
                }
            }
            wdb.setTransactionSuccessful()
        } finally { wdb.endTransaction() }
        return n
    }

    // ---- 辅助 ----
    private fun gidMap(db: SQLiteDatabase, table: String): Map<String, Long> {
        // Maps global_id to local rowid; rows with an empty global_id are never matchable and are
        // excluded.
        val m = HashMap<String, Long>()
        db.rawQuery("SELECT global_id,id FROM $table WHERE global_id <> ''", null).use { c ->
            while (c.moveToNext()) m[c.getString(0)] = c.getLong(1)
        }
        return m
    }
    /**
     * Shared sync columns written by every upsert; updated_at, rev and device_id come from the
     * merged entity rather than being recomputed here.
     */
    private fun SyncEntity.syncValues() = ContentValues().apply {
        put("global_id", globalId); put("updated_at", updatedAt); put("deleted_at", deletedAt); put("rev", rev); put("device_id", deviceId)
    }

    private fun upsertCat(db: SQLiteDatabase, e: SnapCat, ids: Map<String, Long>): Int {
        val cv = e.syncValues().apply {
            put("name", e.name); put("icon_key", e.iconKey); put("type", e.type); put("sort_order", e.sortOrder); put("is_builtin", if (e.isBuiltin) 1 else 0)
        }
        val id = ids[e.globalId]
        // insertWithOnConflict returns the new rowid, or -1 when the insert is ignored; the caller
        // counts only positive results.
        return if (id == null) db.insertWithOnConflict("category", null, cv, SQLiteDatabase.CONFLICT_IGNORE).toInt()
        else db.update("category", cv, "id=?", arrayOf(id.toString()))
    }
    private fun upsertTag(db: SQLiteDatabase, e: SnapTag, ids: Map<String, Long>): Int {
        val cv = e.syncValues().apply { put("name", e.name); put("color", e.color); put("sort_order", e.sortOrder); put("created_at", e.createdAt) }
        val id = ids[e.globalId]
        return if (id == null) db.insertWithOnConflict("tag", null, cv, SQLiteDatabase.CONFLICT_IGNORE).toInt()
        else db.update("tag", cv, "id=?", arrayOf(id.toString()))
    }
    private fun upsertSched(db: SQLiteDatabase, e: SnapSched, ids: Map<String, Long>, catIds: Map<String, Long>, tagIds: Map<String, Long>): Int {
        val cv = e.syncValues().apply {
            // An unresolved category or tag gid is stored as 0 rather than failing the schedule.
            put("type", e.type); put("amount_cents", e.amountCents); put("category_id", catIds[e.categoryGid] ?: 0L); put("tag_id", tagIds[e.tagGid] ?: 0L)
            put("note", e.note); put("first_epoch_day", e.firstEpochDay); put("repeat", e.repeat); put("enabled", if (e.enabled) 1 else 0)
            put("last_generated_epoch_day", e.lastGeneratedEpochDay); put("created_at", e.createdAt)
        }
        val id = ids[e.globalId]
        return if (id == null) db.insertWithOnConflict("sched", null, cv, SQLiteDatabase.CONFLICT_IGNORE).toInt()
        else db.update("sched", cv, "id=?", arrayOf(id.toString()))
    }
    private fun upsertTx(db: SQLiteDatabase, e: SnapTx, ids: Map<String, Long>, catIds: Map<String, Long>, schedIds: Map<String, Long>): Int {
        val mappedCatId = catIds[e.categoryGid] ?: 0L
        // A tx whose category gid does not resolve locally falls back to the same-type category
        // named '其他'; if none is live, category_id becomes 0.
        val catId = if (mappedCatId != 0L) mappedCatId else otherCategoryId(db, e.type)
        val cv = e.syncValues().apply {
            put("type", e.type); put("amount_cents", e.amountCents); put("category_id", catId); put("note", e.note)
            put("date_epoch_day", e.dateEpochDay); put("created_at", e.createdAt); put("sched_id", schedIds[e.schedGid] ?: 0L)
        }
        val id = ids[e.globalId]
        // images is set only on insert, so an update never overwrites the local images column.
        return if (id == null) { cv.put("images", ""); db.insertWithOnConflict("tx", null, cv, SQLiteDatabase.CONFLICT_IGNORE).toInt() }
        else db.update("tx", cv, "id=?", arrayOf(id.toString()))
    }
    private fun upsertLink(db: SQLiteDatabase, l: SnapLink, txIds: Map<String, Long>, tagIds: Map<String, Long>): Int {
        // Both endpoints must already exist locally; an unresolved link writes nothing and returns
        // 0.
        val txId = txIds[l.txGid] ?: return 0; val tagId = tagIds[l.tagGid] ?: return 0
        val ids = arrayOf(txId.toString(), tagId.toString())
        // Looks up the existing link by its tx_id/tag_id pair, not by global_id, and uses -1 to
        // mean the pair is absent.
        val existing = db.rawQuery("SELECT rev FROM tx_tag WHERE tx_id=? AND tag_id=?", ids).use { c -> if (c.moveToFirst()) c.getLong(0) else -1L }
        // global_id is always recomputed from the two endpoint gids, so the stored key matches the
        // one readLinks and the tombstone path use.
        val cv = l.syncValues().apply { put("tx_id", txId); put("tag_id", tagId); put("global_id", SyncIds.linkGlobalId(l.txGid, l.tagGid)) }
        return when {
            existing < 0L -> db.insertWithOnConflict("tx_tag", null, cv, SQLiteDatabase.CONFLICT_IGNORE).toInt()
            // Updates only when the revision differs. For example, a local rev 3 against a merged
            // rev 3 returns 0 and is not counted.
            existing != l.rev -> db.update("tx_tag", cv, "tx_id=? AND tag_id=?", arrayOf(txId.toString(), tagId.toString()))
            else -> 0
        }
    }
    private fun tombstone(db: SQLiteDatabase, table: String, gid: String): Int {
        // The tombstone's timestamp and device_id are local to this device, not taken from the
        // merged snapshot.
        val now = System.currentTimeMillis()
        return db.compileStatement("UPDATE $table SET deleted_at=?, updated_at=?, rev=rev+1, device_id=? WHERE global_id=? AND deleted_at=0").use { st ->
            st.bindLong(1, now); st.bindLong(2, now); st.bindString(3, SyncIds.ensureDeviceId(db)); st.bindString(4, gid)
            st.executeUpdateDelete()
        }
    }
    private fun otherCategoryId(db: SQLiteDatabase, type: Int): Long {
        // Uses the first live category of the given type with that literal name; returns 0 when
        // none exists.
        db.rawQuery("SELECT id FROM category WHERE type=? AND name='其他' AND deleted_at=0 LIMIT 1", arrayOf(type.toString())).use { c ->
            return if (c.moveToFirst()) c.getLong(0) else 0L
        }
    }

    /**
     * Each of() call builds a new DbHelper, so instances made this way do not share a helper.
     */
    companion object {
        /** 用新建的 [DbHelper] 创建引擎实例。 */
        fun of(context: Context): SyncDb = SyncDb(DbHelper(context))
    }
}
