/*
 * Creates, opens and migrates the bookkeeping SQLite database, whose tables are transactions,
 * categories, tags, transaction–tag links, schedules and a key/value meta table. A fresh install
 * gets the full version-5 schema in onCreate, with built-in categories seeded. An older database
 * instead climbs through onUpgrade's version steps, ending with the sync-column migration built
 * from DbV5's SQL lists. Every open first passes through onConfigure, which sets a lock timeout
 * and, while the stored version is still 4, copies the database file aside before any migration
 * touches it.
 */
package com.evdenex.jizhang.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

/**
 * 数据库结构与升级：
 *  - onUpgrade oldVersion<5：① 加字段 ② 给老行填 global_id ③ 回填 ④ 建索引 + meta 表
 *  - onConfigure：busy_timeout 兜底
 *  - backupBeforeV5：从 v4 升级前先把当前 DB 文件拷到 filesDir/backup/（保留最近 3 份），失败不影响升级
 * 全部迁移幂等，重复运行无副作用。
 */
class DbHelper(private val ctx: Context) : SQLiteOpenHelper(ctx.applicationContext, DB_NAME, null, DB_VERSION) {
    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // Makes SQLite wait up to 5000 ms for a competing lock instead of failing with a busy
        // error at once.
        runCatching { db.execSQL("PRAGMA busy_timeout=5000") }
        runCatching { backupBeforeV5(db) }
    }

    /** 只在库版本为 4 且 DB 文件存在时快照，保留最近 3 份 */
    private fun backupBeforeV5(db: SQLiteDatabase) {
        // Once the upgrade has stored version 5, this returns early, so snapshots are taken only
        // before migrating. A brand-new database reports 0 and is skipped too.
        if (db.version != 4) return
        val src = ctx.getDatabasePath(DB_NAME)
        if (!src.exists()) return
        // apply is inline, so this return leaves backupBeforeV5 itself: if the folder cannot be
        // created, no copy is attempted.
        val dir = File(ctx.filesDir, "backup").apply { if (!exists() && !mkdirs()) return }
        val dst = File(dir, "pre-v5-${System.currentTimeMillis()}.db")
        // With overwrite = false, a name clash within the same millisecond throws; onConfigure's
        // runCatching absorbs it.
        src.copyTo(dst, overwrite = false)
        // Names differ only in the millisecond stamp, so with equal digit counts, descending name
        // order is newest first. drop(3) keeps the three newest; with five snapshots, the two
        // oldest are deleted.
        dir.listFiles { f -> f.name.startsWith("pre-v5-") && f.name.endsWith(".db") }
            ?.sortedByDescending { it.name }
            ?.drop(3)
            ?.forEach { runCatching { it.delete() } }
    }

    /**
     * Runs only when no database exists, building the version-5 shape directly; onUpgrade is never
     * called for these installs.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE $T_TX (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                type INTEGER NOT NULL,
                amount_cents INTEGER NOT NULL,
                category_id INTEGER NOT NULL,
                note TEXT NOT NULL DEFAULT '',
                date_epoch_day INTEGER NOT NULL,
                images TEXT NOT NULL DEFAULT '',
                created_at INTEGER NOT NULL,
                sched_id INTEGER NOT NULL DEFAULT 0,
                global_id TEXT NOT NULL DEFAULT '',
                updated_at INTEGER NOT NULL DEFAULT 0,
                deleted_at INTEGER NOT NULL DEFAULT 0,
                rev INTEGER NOT NULL DEFAULT 1,
                device_id TEXT NOT NULL DEFAULT ''
            )"""
        )
        db.execSQL(
            """CREATE TABLE $T_CAT (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT NOT NULL,
                icon_key TEXT NOT NULL,
                type INTEGER NOT NULL,
                sort_order INTEGER NOT NULL DEFAULT 0,
                is_builtin INTEGER NOT NULL DEFAULT 0,
                global_id TEXT NOT NULL DEFAULT '',
                updated_at INTEGER NOT NULL DEFAULT 0,
                deleted_at INTEGER NOT NULL DEFAULT 0,
                rev INTEGER NOT NULL DEFAULT 1,
                device_id TEXT NOT NULL DEFAULT ''
            )"""
        )
        createTagTables(db)
        createSchedTable(db)
        db.execSQL("CREATE INDEX idx_tx_day ON $T_TX(date_epoch_day)")
        db.execSQL("CREATE INDEX idx_tx_cat ON $T_TX(category_id)")
        createMetaTable(db)
        // The same index list the v5 migration runs, so new and upgraded databases end up with the
        // same indexes.
        DbV5.INDEXES.forEach { db.execSQL(it) }
        seedCategories(db)
    }

    private fun createMetaTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS $T_META (k TEXT PRIMARY KEY, v TEXT NOT NULL)")
    }

    /**
     * The checks are separate ifs, not else-ifs, so a version-1 database runs every step in order.
     * Each step tolerates being run again.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            // runCatching absorbs the duplicate-column error when the column already exists.
            runCatching { db.execSQL("ALTER TABLE $T_TX ADD COLUMN images TEXT NOT NULL DEFAULT ''") }
        }
        // Tag tables created here already have the v5 sync columns, so migrateToV5's ADD COLUMN
        // statements for them fail and are ignored.
        if (oldVersion < 3) createTagTables(db)
        if (oldVersion < 4) {
            runCatching { db.execSQL("ALTER TABLE $T_TX ADD COLUMN sched_id INTEGER NOT NULL DEFAULT 0") }
            createSchedTable(db)
        }
        if (oldVersion < 5) migrateToV5(db)
    }

    /** v5 迁移：加字段 → 填 global_id → 回填 → 索引 + meta 表（同事务由 SQLiteOpenHelper 包裹） */
    private fun migrateToV5(db: SQLiteDatabase) {
        // ① 加字段
        DbV5.ADD_COLUMNS.forEach { runCatching { db.execSQL(it) } }
        // ② 给老行填 global_id
        DbV5.UUID_TABLES.forEach { t ->
            val ids = mutableListOf<Long>()
            // Ids are gathered into a list first so the cursor is closed before any row is
            // updated.
            db.rawQuery("SELECT id FROM $t WHERE global_id IS NULL OR global_id = ''", null).use { c ->
                while (c.moveToNext()) ids += c.getLong(0)
            }
            // Each row gets its own fresh id. Rows already holding a non-empty global_id are not
            // selected, so a rerun keeps existing ids.
            ids.forEach { id -> db.execSQL("UPDATE $t SET global_id=? WHERE id=?", arrayOf(SyncIds.newGlobalId(), id.toString())) }
        }
        // ③ 回填 updated_at / tx_tag.global_id
        DbV5.BACKFILL.forEach { runCatching { db.execSQL(it) } }
        // ④ 索引 + meta
        DbV5.INDEXES.forEach { runCatching { db.execSQL(it) } }
        createMetaTable(db)
        SyncIds.ensureDeviceId(db)
    }

    private fun createSchedTable(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS $T_SCHED (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                type INTEGER NOT NULL,
                amount_cents INTEGER NOT NULL,
                category_id INTEGER NOT NULL,
                tag_id INTEGER NOT NULL DEFAULT 0,
                note TEXT NOT NULL DEFAULT '',
                first_epoch_day INTEGER NOT NULL,
                repeat INTEGER NOT NULL,
                enabled INTEGER NOT NULL DEFAULT 1,
                last_generated_epoch_day INTEGER NOT NULL DEFAULT 0,
                created_at INTEGER NOT NULL,
                global_id TEXT NOT NULL DEFAULT '',
                updated_at INTEGER NOT NULL DEFAULT 0,
                deleted_at INTEGER NOT NULL DEFAULT 0,
                rev INTEGER NOT NULL DEFAULT 1,
                device_id TEXT NOT NULL DEFAULT ''
            )"""
        )
    }

    private fun createTagTables(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS $T_TAG (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT NOT NULL,
                color TEXT NOT NULL,
                sort_order INTEGER NOT NULL DEFAULT 0,
                created_at INTEGER,
                global_id TEXT NOT NULL DEFAULT '',
                updated_at INTEGER NOT NULL DEFAULT 0,
                deleted_at INTEGER NOT NULL DEFAULT 0,
                rev INTEGER NOT NULL DEFAULT 1,
                device_id TEXT NOT NULL DEFAULT ''
            )"""
        )
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS $T_TX_TAG (
                tx_id INTEGER NOT NULL,
                tag_id INTEGER NOT NULL,
                global_id TEXT NOT NULL DEFAULT '',
                updated_at INTEGER NOT NULL DEFAULT 0,
                deleted_at INTEGER NOT NULL DEFAULT 0,
                rev INTEGER NOT NULL DEFAULT 1,
                device_id TEXT NOT NULL DEFAULT '',
                PRIMARY KEY(tx_id, tag_id)
            )"""
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_tx_tag_tag ON $T_TX_TAG(tag_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_tx_tag_tx ON $T_TX_TAG(tx_id)")
    }

    private fun seedCategories(db: SQLiteDatabase) {
        // The device id is fetched once and stamped on every seeded row.
        val devId = SyncIds.ensureDeviceId(db)
        // sort_order is the position in the list; for example, "水果" gets 2.
        DEFAULT_EXPENSE.forEachIndexed { i, (n, k) -> db.insert(T_CAT, null, catValues(n, k, TxType.EXPENSE, i, builtin = true, devId)) }
        DEFAULT_INCOME.forEachIndexed { i, (n, k) -> db.insert(T_CAT, null, catValues(n, k, TxType.INCOME, i, builtin = true, devId)) }
    }

    /**
     * Because built-in ids combine type and icon key, "redpacket" in both lists yields two
     * distinct ids, one per type. Icon keys therefore must stay unique within each list.
     */
    private fun catValues(name: String, icon: String, type: Int, order: Int, builtin: Boolean, deviceId: String) = ContentValues().apply {
        put("name", name); put("icon_key", icon); put("type", type)
        put("sort_order", order); put("is_builtin", if (builtin) 1 else 0)
        // A built-in's id is the same on every install, so two devices' seeded sets meet in a sync.
        put("global_id", if (builtin) "builtin-$type-$icon" else SyncIds.newGlobalId())
        put("updated_at", System.currentTimeMillis())
        put("deleted_at", 0); put("rev", 1); put("device_id", deviceId)
    }

    companion object {
        const val DB_NAME = "jizhang.db"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade with the stored older version on the
         * next open.
         */
        const val DB_VERSION = 5
        const val T_TX = "tx"; const val T_CAT = "category"; const val T_SCHED = "sched"; const val T_TAG = "tag"; const val T_TX_TAG = "tx_tag"
        const val T_META = "meta"

        /**
         * Pairs of display name and icon key; the key becomes part of each built-in category's
         * global_id.
         */
        val DEFAULT_EXPENSE = listOf(
            "餐饮" to "food", "蔬菜" to "veggie", "水果" to "fruit", "零食" to "snack",
            "住房" to "house", "汽车" to "car", "燃气" to "gas", "通讯" to "comm",
            "购物" to "shop", "医疗" to "medical", "交通" to "transport", "日用" to "daily",
            "娱乐" to "game", "服饰" to "clothes", "红包" to "redpacket", "美容" to "beauty",
            "学习" to "study", "运动" to "sport", "宠物" to "pet", "其他" to "other"
        )

        val DEFAULT_INCOME = listOf(
            "工资" to "salary", "奖金" to "bonus", "红包" to "redpacket",
            "理财" to "invest", "兼职" to "parttime", "报销" to "reimburse",
            "退款" to "refund", "其他" to "other"
        )
    }
}
