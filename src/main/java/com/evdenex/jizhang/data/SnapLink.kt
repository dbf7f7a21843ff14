/*
 * Models a synced link between one transaction and one tag, with default sync metadata values.
 */
package com.evdenex.jizhang.data

/** 记账 ↔ 标签关联；globalId 由两端的 gid 组合而成。 */
data class SnapLink(
    val txGid: String,
    val tagGid: String,
    override val updatedAt: Long,
    override val deletedAt: Long = 0L,
    override val rev: Long = 1,
    override val deviceId: String = "",
) : SyncEntity {
    /**
     * A getter with no backing field, so the ID is recomputed from both gids on each read.
     */
    override val globalId: String get() = SyncIds.linkGlobalId(txGid, tagGid)
}
