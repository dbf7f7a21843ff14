/*
 * Category row with sync metadata; defaults give a new record revision 1, zero timestamps and
 * empty ids.
 */
package com.evdenex.jizhang.data

data class Category(
    val id: Long,
    val name: String,
    val iconKey: String,
    val type: Int,
    val sortOrder: Int,
    val isBuiltin: Boolean,
    override val globalId: String = "",
    override val updatedAt: Long = 0,
    override val deletedAt: Long = 0,
    override val rev: Long = 1,
    override val deviceId: String = "",
) : SyncEntity
