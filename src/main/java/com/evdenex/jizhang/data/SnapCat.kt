package com.evdenex.jizhang.data

/** 记录快照里的分类/标签元素。 */
data class SnapCat(
    override val globalId: String,
    val name: String,
    val iconKey: String,
    val type: Int,
    val sortOrder: Int,
    val isBuiltin: Boolean,
    override val updatedAt: Long,
    override val deletedAt: Long = 0,
    override val rev: Long = 1,
    override val deviceId: String = "",
) : SyncEntity
