package com.evdenex.jizhang.data

/** 账目（关联到分类/定时任务的逻辑标识）。 */
data class SnapTx(
    override val globalId: String,
    val type: Int,
    val amountCents: Long,
    val categoryGid: String,
    val note: String,
    val dateEpochDay: Long,
    val createdAt: Long,
    val schedGid: String = "",      // 由定时任务入账时为非空
    override val updatedAt: Long,
    override val deletedAt: Long = 0,
    override val rev: Long = 1,
    override val deviceId: String = "",
) : SyncEntity
