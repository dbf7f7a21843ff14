/*
 * Pure selection helpers that return new id-keyed maps and never mutate their input. toggleAll
 * calls allPicked to decide whether to add or remove the whole batch.
 */
package com.evdenex.jizhang.util

import com.evdenex.jizhang.data.Tx

/**
 * 批量选择的纯函数：按 id 的单条 toggle、全选/反选及全选判定。
 */
object BatchPick {
    /** 若所有记录的 type 相同则返回该值，否则（含空集）返回 null。 */
    fun uniformType(txs: Collection<Tx>): Int? = txs.map { it.type }.distinct().singleOrNull()

    /** txs 是否全部在 pickedIds 中（即「全选」状态）；空集视为未全选。 */
    fun allPicked(txs: Collection<Tx>, pickedIds: Collection<Long>): Boolean {
        if (txs.isEmpty()) return false
        // A hash set keeps each membership check cheap while scanning txs.
        val set = pickedIds.toHashSet()
        return txs.all { set.contains(it.id) }
    }

    /** 全选/反选语义：未全选→加入 txs；已全选→移除 txs 的 id；空 txs→原样返回。 */
    fun toggleAll(txs: Collection<Tx>, picked: Map<Long, Tx>): Map<Long, Tx> {
        if (txs.isEmpty()) return picked
        val ids = txs.map { it.id }.toSet()
        // Example: with txs ids {1,2} and picked {1}, the batch is not fully picked, so 2 is
        // added. With picked {1,2,3}, ids 1 and 2 are removed, leaving {3}.
        return if (allPicked(txs, picked.keys)) {
            picked.filterKeys { it !in ids }
        } else {
            picked + txs.associateBy { it.id }
        }
    }

    /** 单条 toggle：已在则移除，否则加入。 */
    fun toggle(tx: Tx, picked: Map<Long, Tx>): Map<Long, Tx> =
        if (picked.containsKey(tx.id)) picked - tx.id else picked + (tx.id to tx)
}
