/*
 * Holds the version-5 migration as plain SQL string lists, which DbHelper executes in order: added
 * columns, backfills and indexes. Each statement is written so that running it again is harmless,
 * and the ALTERs rely on the caller ignoring their duplicate-column failures.
 */
package com.evdenex.jizhang.data

/**
 * v4 → v5 迁移 SQL 片段（纯 SQL 字符串，可单测）。
 * 幂等：ADD COLUMN 失败由调用方忽略；UPDATE 带 WHERE 条件；CREATE 带 IF NOT EXISTS。
 */
object DbV5 {
    /**
     * ADD_COLUMNS spells out TABLES × COLUMNS in table-major order, 5 × 5 = 25 statements, so
     * changing either list means editing ADD_COLUMNS to match.
     */
    val TABLES = listOf("tx", "category", "tag", "tx_tag", "sched")

    /** 每张表加 5 列：(name, ddl) */
    val COLUMNS = listOf(
        "global_id" to "TEXT NOT NULL DEFAULT ''",
        "updated_at" to "INTEGER NOT NULL DEFAULT 0",
        "deleted_at" to "INTEGER NOT NULL DEFAULT 0",
        "rev" to "INTEGER NOT NULL DEFAULT 1",
        "device_id" to "TEXT NOT NULL DEFAULT ''"
    )

    /**
     * SQLite accepts NOT NULL on an added column only with a non-null default. Existing rows
     * therefore receive these defaults (updated_at 0, rev 1), and BACKFILL then replaces
     * updated_at.
     */
    val ADD_COLUMNS: List<String> = listOf(
        "ALTER TABLE tx ADD COLUMN global_id TEXT NOT NULL DEFAULT ''",
        "ALTER TABLE tx ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE tx ADD COLUMN deleted_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE tx ADD COLUMN rev INTEGER NOT NULL DEFAULT 1",
        "ALTER TABLE tx ADD COLUMN device_id TEXT NOT NULL DEFAULT ''",
        "ALTER TABLE category ADD COLUMN global_id TEXT NOT NULL DEFAULT ''",
        "ALTER TABLE category ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE category ADD COLUMN deleted_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE category ADD COLUMN rev INTEGER NOT NULL DEFAULT 1",
        "ALTER TABLE category ADD COLUMN device_id TEXT NOT NULL DEFAULT ''",
        "ALTER TABLE tag ADD COLUMN global_id TEXT NOT NULL DEFAULT ''",
        "ALTER TABLE tag ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE tag ADD COLUMN deleted_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE tag ADD COLUMN rev INTEGER NOT NULL DEFAULT 1",
        "ALTER TABLE tag ADD COLUMN device_id TEXT NOT NULL DEFAULT ''",
        "ALTER TABLE tx_tag ADD COLUMN global_id TEXT NOT NULL DEFAULT ''",
        "ALTER TABLE tx_tag ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE tx_tag ADD COLUMN deleted_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE tx_tag ADD COLUMN rev INTEGER NOT NULL DEFAULT 1",
        "ALTER TABLE tx_tag ADD COLUMN device_id TEXT NOT NULL DEFAULT ''",
        "ALTER TABLE sched ADD COLUMN global_id TEXT NOT NULL DEFAULT ''",
        "ALTER TABLE sched ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE sched ADD COLUMN deleted_at INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE sched ADD COLUMN rev INTEGER NOT NULL DEFAULT 1",
        "ALTER TABLE sched ADD COLUMN device_id TEXT NOT NULL DEFAULT ''"
    )

    /** 需要回填 global_id 的表（tx_tag 用复合键，单独处理） */
    val UUID_TABLES = listOf("tx", "category", "tag", "sched")

    /**
     * Must run after every global_id has been filled, because the tx_tag statement joins the
     * transaction's and tag's ids. For example, tx global_id "a" and tag global_id "b" give "a:b".
     * The WHERE updated_at = 0 and WHERE global_id = '' conditions make a rerun skip rows already
     * filled.
     */
    val BACKFILL = listOf(
        // updated_at = created_at（有创建时间的表）
        "UPDATE tx SET updated_at = created_at WHERE updated_at = 0",
        "UPDATE tag SET updated_at = created_at WHERE updated_at = 0",
        "UPDATE sched SET updated_at = created_at WHERE updated_at = 0",
        // category 没有建表时间列，updated_at 至少给非 0
        "UPDATE category SET updated_at = 1 WHERE updated_at = 0",
        // tx_tag 复合 global_id：txGid:tagGid
        "UPDATE tx_tag SET global_id = (SELECT t.global_id FROM tx t WHERE t.id = tx_tag.tx_id) || ':' || (SELECT g.global_id FROM tag g WHERE g.id = tx_tag.tag_id) WHERE global_id = ''"
    )

    /** 索引：各表 global_id；tx.deleted_at */
    val INDEXES = listOf(
        "CREATE INDEX IF NOT EXISTS idx_tx_gid ON tx(global_id)",
        "CREATE INDEX IF NOT EXISTS idx_tx_alive ON tx(deleted_at)",
        "CREATE INDEX IF NOT EXISTS idx_category_gid ON category(global_id)",
        "CREATE INDEX IF NOT EXISTS idx_tag_gid ON tag(global_id)",
        "CREATE INDEX IF NOT EXISTS idx_sched_gid ON sched(global_id)",
        "CREATE INDEX IF NOT EXISTS idx_tx_tag_gid ON tx_tag(global_id)"
    )
}
