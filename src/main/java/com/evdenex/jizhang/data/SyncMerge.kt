package com.evdenex.jizhang.data

/**
 * 逐条合并（按 globalId）：同一 globalId 两边都有时，较新的那份胜出。
 * 较新 = updatedAt 大；相同再比 rev；再相同比 deviceId（只为两端结果一致）。
 * 删除就是 deletedAt 非 0 的一次普通改动，照样按新旧取舍。
 */
object SyncMerge {
    private val newer = compareBy<SyncEntity>({ it.updatedAt }, { it.rev }, { it.deviceId })

    /** 合并两端同一张表：本机顺序在前，云端独有的接在后面。 */
    fun <T : SyncEntity> merge(local: List<T>, remote: List<T>): List<T> {
        val out = LinkedHashMap<String, T>()
        for (e in local + remote) {
            val cur = out[e.globalId]
            if (cur == null || newer.compare(e, cur) > 0) out[e.globalId] = e
        }
        return out.values.toList()
    }

    /** 写回计划：要插入/更新的活行，以及本机仍活着、合并后已删的键。 */
    data class Plan<T>(val upserts: List<T>, val tombstoneIds: List<String>)

    /** 对比本机与合并结果，按 [keyFn] 对齐。 */
    fun <T : SyncEntity> applyPlan(local: List<T>, merged: List<T>, keyFn: (T) -> String): Plan<T> {
        val byKey = local.associateBy(keyFn)
        val ups = ArrayList<T>()
        val tomb = ArrayList<String>()
        for (m in merged) {
            val l = byKey[keyFn(m)]
            if (m.deletedAt == 0L) { if (l != m) ups.add(m) }
            else if (l != null && l.deletedAt == 0L) tomb.add(keyFn(m))
        }
        return Plan(ups, tomb)
    }
}
