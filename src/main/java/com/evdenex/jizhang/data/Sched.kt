package com.evdenex.jizhang.data

/** 定时记账：到点自动生成流水记录 */
data class Sched(
    val id: Long,
    val type: Int,
    val amountCents: Long,
    val categoryId: Long,
    val tagId: Long,
    val note: String,
    val firstEpochDay: Long,    // 首次发生日
    val repeat: Int,            // SchedRepeat.*
    val enabled: Boolean,
    val lastGeneratedEpochDay: Long, // 已补算到哪天
    val createdAt: Long,
    override val globalId: String = "",
    override val updatedAt: Long = 0,
    override val deletedAt: Long = 0,
    override val rev: Long = 1,
    override val deviceId: String = "",
) : SyncEntity
