package com.evdenex.jizhang.data

/** 周期性记账模板；分类与标签以 globalId 引用。 */
data class SnapSched(
    override val globalId: String,
    val type: Int,
    val amountCents: Long,
    val categoryGid: String,
    val tagGid: String,
    val note: String,
    val firstEpochDay: Long,
    val repeat: Int,
    val enabled: Boolean,
    val lastGeneratedEpochDay: Long,
    val createdAt: Long,
    override val updatedAt: Long,
    override val deletedAt: Long = 0L,
    override val rev: Long = 1,
    override val deviceId: String = "",
) : SyncEntity
