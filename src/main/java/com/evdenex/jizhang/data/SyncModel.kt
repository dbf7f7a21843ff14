/*
 * Converts category, tag, transaction, tag-link and schedule snapshots into insertion-ordered maps
 * with short keys, and reads such maps back leniently. Int fields are widened to Long on write,
 * and the readers accept Long, Double or String, so a number stored as another type still parses.
 * Missing or mismatched values fall back to an empty string, zero, false or an empty list instead
 * of failing.
 */
package com.evdenex.jizhang.data

// ===================== 序列化 / 反序列化 =====================

private fun SnapCat.toMap(): LinkedHashMap<String, Any?> = linkedMapOf(
    "gid" to globalId, "name" to name, "icon" to iconKey, "type" to type.toLong(),
    "sort" to sortOrder.toLong(), "builtin" to isBuiltin,
    "upd" to updatedAt, "del" to deletedAt, "rev" to rev, "dev" to deviceId
)

private fun SnapTag.toMap(): LinkedHashMap<String, Any?> = linkedMapOf(
    "gid" to globalId, "name" to name, "color" to color, "sort" to sortOrder.toLong(),
    "created" to createdAt, "upd" to updatedAt, "del" to deletedAt, "rev" to rev, "dev" to deviceId
)

private fun SnapTx.toMap(): LinkedHashMap<String, Any?> = linkedMapOf(
    "gid" to globalId, "type" to type.toLong(), "amt" to amountCents, "cat" to categoryGid,
    "note" to note, "day" to dateEpochDay, "created" to createdAt, "sched" to schedGid,
    "upd" to updatedAt, "del" to deletedAt, "rev" to rev, "dev" to deviceId
)

/**
 * Links have no globalId of their own; the tx and tag gids identify each pair.
 */
private fun SnapLink.toMap(): LinkedHashMap<String, Any?> = linkedMapOf(
    "tx" to txGid, "tag" to tagGid,
    "upd" to updatedAt, "del" to deletedAt, "rev" to rev, "dev" to deviceId
)

private fun SnapSched.toMap(): LinkedHashMap<String, Any?> = linkedMapOf(
    "gid" to globalId, "type" to type.toLong(), "amt" to amountCents, "cat" to categoryGid,
    "tag" to tagGid, "note" to note, "first" to firstEpochDay, "repeat" to repeat.toLong(),
    "on" to enabled, "last" to lastGeneratedEpochDay, "created" to createdAt,
    "upd" to updatedAt, "del" to deletedAt, "rev" to rev, "dev" to deviceId
)

// 宽松读取：类型不符时返回默认值
internal fun Map<String, Any?>.s(k: String): String = this[k] as? String ?: ""
/**
 * Doubles are truncated toward zero, so 3.9 becomes 3, and unparsable strings such as "12a" give
 * 0.
 */
internal fun Map<String, Any?>.l(k: String): Long = when (val v = this[k]) {
    is Long -> v
    is Double -> v.toLong()
    is String -> v.toLongOrNull() ?: 0L
    else -> 0L
}
/**
 * Goes through l first, so the Double and String fallbacks apply before narrowing to Int.
 */
internal fun Map<String, Any?>.i(k: String): Int = l(k).toInt()
/**
 * For strings, only "true" or "1" count as true; any nonzero Long, such as 2, counts as true;
 * other types give false.
 */
internal fun Map<String, Any?>.b(k: String): Boolean = when (val v = this[k]) {
    is Boolean -> v
    is Long -> v != 0L
    is String -> v == "true" || v == "1"
    else -> false
}
/**
 * A value that is not a list yields an empty list, and list entries that are not maps are dropped.
 */
internal fun Map<String, Any?>.list(k: String): List<Map<String, Any?>> =
    (this[k] as? List<*>)?.filterIsInstance<Map<String, Any?>>() ?: emptyList()
