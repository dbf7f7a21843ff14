package com.evdenex.jizhang.data

/** 标签。 */
data class SnapTag(
    override val globalId: String,
    val name: String,
    val color: String,
    val sortOrder: Int,
    val createdAt: Long,
    override val updatedAt: Long,
    override val deletedAt: Long = 0L,
    override val rev: Long = 1,
    override val deviceId: String = "",
) : SyncEntity
