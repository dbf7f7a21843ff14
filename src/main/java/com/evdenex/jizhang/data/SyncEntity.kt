package com.evdenex.jizhang.data

/**
 * 参与合并同步的实体共有的同步字段。
 * globalId 是跨设备稳定的 ID（UUID）；deletedAt 为墓碑时间。
 */
interface SyncEntity {
    val globalId: String
    val deviceId: String
    val rev: Long
    val updatedAt: Long
    /**
     * Deleted rows are kept as tombstones so merge can carry deletions across devices.
     */
    val deletedAt: Long
}
