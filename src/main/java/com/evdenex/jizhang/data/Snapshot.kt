/*
 * Holds one device's exported categories, tags, transactions, tag links and schedules, and
 * converts them to and from JSON text. toJson turns each row into an ordered map with short keys
 * and hands the whole tree, headed by a format marker, to SyncJson.write. fromJson parses with
 * SyncJson, rejects text whose format differs from FORMAT, then rebuilds each list by reading the
 * same keys. Both directions must use identical key names, or rows written by one side would not
 * be read back by the other.
 */
package com.evdenex.jizhang.data

/** 同步快照 = jizhang-sync-v1 中的一份“同步文件”。 */
data class Snapshot(
    val deviceId: String,
    val exportedAt: Long,
    val cats: List<SnapCat> = emptyList(),
    val tags: List<SnapTag> = emptyList(),
    val txs: List<SnapTx> = emptyList(),
    val links: List<SnapLink> = emptyList(),
    val scheds: List<SnapSched> = emptyList(),
) {
    /** 数据总行数。 */
    val rowCount: Int get() = cats.size + tags.size + txs.size + links.size + scheds.size

    /** 各类数量明细。 */
    fun breakdown(): String =
        "分类 ${cats.size} / 标签 ${tags.size} / 定时 ${scheds.size} / 账目 ${txs.size} / 关联 ${links.size}"

    @Throws(SyncJson.JsonException::class)
    fun toJson(): String {
        // Short keys such as upd, del, rev and dev are shared by every row type, and fromJson
        // reads these same keys, so a rename here must be mirrored there.
        fun catMap(c: SnapCat) = linkedMapOf<String, Any?>(
            "gid" to c.globalId, "name" to c.name, "icon" to c.iconKey, "type" to c.type,
            "sort" to c.sortOrder, "builtin" to c.isBuiltin, "upd" to c.updatedAt, "del" to c.deletedAt,
            "rev" to c.rev, "dev" to c.deviceId,
        )
        fun tagMap(t: SnapTag) = linkedMapOf<String, Any?>(
            "gid" to t.globalId, "name" to t.name, "color" to t.color, "sort" to t.sortOrder,
            "created" to t.createdAt, "upd" to t.updatedAt, "del" to t.deletedAt,
            "rev" to t.rev, "dev" to t.deviceId,
        )
        // Amounts stay in integer cents under amt, and schedGid is written even when empty, so
        // every tx row carries a sched key.
        fun txMap(x: SnapTx) = linkedMapOf<String, Any?>(
            "gid" to x.globalId, "type" to x.type, "amt" to x.amountCents, "cat" to x.categoryGid,
            "note" to x.note, "day" to x.dateEpochDay, "created" to x.createdAt, "sched" to x.schedGid,
            "upd" to x.updatedAt, "del" to x.deletedAt, "rev" to x.rev, "dev" to x.deviceId,
        )
        fun linkMap(l: SnapLink) = linkedMapOf<String, Any?>(
            "tx" to l.txGid, "tag" to l.tagGid, "upd" to l.updatedAt, "del" to l.deletedAt,
            "rev" to l.rev, "dev" to l.deviceId,
        )
        fun schedMap(s: SnapSched) = linkedMapOf<String, Any?>(
            "gid" to s.globalId, "type" to s.type, "amt" to s.amountCents, "cat" to s.categoryGid,
            "tag" to s.tagGid, "note" to s.note, "first" to s.firstEpochDay, "repeat" to s.repeat,
            "on" to s.enabled, "last" to s.lastGeneratedEpochDay, "created" to s.createdAt, "upd" to s.updatedAt,
            "del" to s.deletedAt, "rev" to s.rev, "dev" to s.deviceId,
        )
        // The format marker sits beside the data so that fromJson can refuse a file of another
        // layout before it reads any row.
        return SyncJson.write(
            linkedMapOf(
                "format" to FORMAT,
                "deviceId" to deviceId,
                "exportedAt" to exportedAt,
                "cats" to cats.map(::catMap),
                "tags" to tags.map(::tagMap),
                "txs" to txs.map(::txMap),
                "links" to links.map(::linkMap),
                "scheds" to scheds.map(::schedMap),
            )
        )
    }

    companion object {
        const val FORMAT = "jizhang-sync-v1"

        @Throws(SyncJson.JsonException::class)
        fun fromJson(text: String): Snapshot {
            val root = SyncJson.parseObject(text)
            val format = root.s("format")
            // This check runs before any list is read, and a different format value aborts with
            // JsonException, whose message includes the value found.
            if (format != FORMAT) {
                throw SyncJson.JsonException("同步文件版本不认识：$format")
            }
            val deviceId = root.s("deviceId")
            val exportedAt = root.l("exportedAt")
            val cats = root.list("cats").map { o ->
                SnapCat(o.s("gid"), o.s("name"), o.s("icon"), o.i("type"), o.i("sort"),
                    o.b("builtin"), o.l("upd"), o.l("del"), o.l("rev"), o.s("dev"))
            }
            val tags = root.list("tags").map { o ->
                SnapTag(o.s("gid"), o.s("name"), o.s("color"), o.i("sort"), o.l("created"),
                    o.l("upd"), o.l("del"), o.l("rev"), o.s("dev"))
            }
            // Arguments are passed by position, so adding a field to SnapTx means inserting its
            // read at the matching position here.
            val txs = root.list("txs").map { o ->
                SnapTx(o.s("gid"), o.i("type"), o.l("amt"), o.s("cat"), o.s("note"),
                    o.l("day"), o.l("created"), o.s("sched"), o.l("upd"), o.l("del"),
                    o.l("rev"), o.s("dev"))
            }
            val links = root.list("links").map { o ->
                SnapLink(o.s("tx"), o.s("tag"), o.l("upd"), o.l("del"), o.l("rev"), o.s("dev"))
            }
            val scheds = root.list("scheds").map { o ->
                SnapSched(o.s("gid"), o.i("type"), o.l("amt"), o.s("cat"), o.s("tag"),
                    o.s("note"), o.l("first"), o.i("repeat"), o.b("on"), o.l("last"),
                    o.l("created"), o.l("upd"), o.l("del"), o.l("rev"), o.s("dev"))
            }
            // The rebuilt snapshot takes deviceId and exportedAt from the file, not from the
            // current device.
            return Snapshot(deviceId, exportedAt, cats, tags, txs, links, scheds)
        }
    }
}
