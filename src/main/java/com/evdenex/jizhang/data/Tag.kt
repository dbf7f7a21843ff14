package com.evdenex.jizhang.data

/** 标签。 */
data class Tag(
    val id: Long,
    val name: String,
    val color: String,
    val sortOrder: Int,
    val createdAt: Long,
    // ===== 同步元数据 =====
    override val globalId: String = "",
    override val updatedAt: Long = 0L,
    override val deletedAt: Long = 0L,
    override val rev: Long = 1L,
    override val deviceId: String = ""
) : SyncEntity
