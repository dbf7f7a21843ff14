/*
 * Reads and writes the bookkeeping tables (category, tx, sched, tag, tx_tag) through DbHelper,
 * with every amount kept as whole cents in a Long. Each insert gets its sync columns from
 * stampNew. Each update goes through stamp or softDelete, so every change raises rev and moves
 * updated_at forward. Rows are not removed: deleting sets a nonzero deleted_at, and nearly every
 * read keeps only deleted_at=0 rows. Statistics group live tx rows by type, category or epoch day,
 * counting TxType.EXPENSE as expense and other types as income. Multi-row writes run inside one
 * transaction and split id lists into IN batches of 500.
 */
package com.evdenex.jizhang.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.evdenex.jizhang.util.MonthAgg
import com.evdenex.jizhang.util.MonthPeriod
import com.evdenex.jizhang.util.NoteStat
import java.time.LocalDate
import java.time.YearMonth

/**
 * 数据访问层。
 * 金额按"分"(cents)存取。
 */
class Dao(private val helper: DbHelper) {

    // ---------- 同步元数据 ----------

    private fun deviceId(): String = SyncIds.ensureDeviceId(helper.writableDatabase)

    /**
     * 更新元数据片段：updated_at 取 now 与原值+1 中较大者，rev 自增，并记下本机 device_id。
     */
    private fun stamp(now: Long = System.currentTimeMillis()): String =
        "updated_at=CASE WHEN updated_at>=$now THEN updated_at+1 ELSE $now END, " +
            "rev=rev+1, device_id='${deviceId()}'"

    /**
     * Fills the five sync columns of a new row into v and returns that same object. With defaults
     * the row gets a new global id, the current time, rev 1 and this device's id. insertTx and
     * addSchedule pass the record's own values instead. An empty globalId or devId, or a zero or
     * negative updatedAt or rev, falls back to the default.
     */
    private fun stampNew(
        v: ContentValues,
        globalId: String = "",
        updatedAt: Long = 0,
        rev: Long = 1,
        devId: String = "",
    ): ContentValues {
        v.put("global_id", globalId.ifEmpty { SyncIds.newGlobalId() })
        v.put("updated_at", if (updatedAt > 0) updatedAt else System.currentTimeMillis())
        // A new row always starts live, whatever deletedAt the source record carried.
        v.put("deleted_at", 0)
        v.put("rev", if (rev > 0) rev else 1)
        v.put("device_id", devId.ifEmpty { deviceId() })
        return v
    }

    /** 软删：设删除标记并抬高时间戳。 */
    private fun softDelete(table: String, where: String, args: Array<String>) {
        // The CASE makes the new stamp later than the stored one even when the clock is behind.
        // With updated_at 2000 and now 1500, deleted_at and updated_at both become 2001. With now
        // 2500, both become 2500.
        val now = System.currentTimeMillis()
        val t = "CASE WHEN updated_at>=$now THEN updated_at+1 ELSE $now END"
        // The extra deleted_at=0 condition leaves already deleted rows alone, so deleting twice
        // does not raise rev or move timestamps a second time.
        helper.writableDatabase.execSQL(
            "UPDATE $table SET deleted_at=$t, updated_at=$t, " +
                "rev=rev+1, device_id='${deviceId()}' WHERE ($where) AND deleted_at=0",
            args,
        )
    }

    /** 软删无参版（where 子句已内联，不需要占位符）。 */
    private fun softDelete(table: String, whereClause: String) {
        // whereClause is pasted into the SQL as is. The callers in this class build it only from
        // Long ids and joined Long lists.
        val now = System.currentTimeMillis()
        val t = "CASE WHEN updated_at>=$now THEN updated_at+1 ELSE $now END"
        helper.writableDatabase.execSQL(
            "UPDATE $table SET deleted_at=$t, updated_at=$t, " +
                "rev=rev+1, device_id='${deviceId()}' WHERE ($whereClause) AND deleted_at=0",
        )
    }

    /**
     * 软删（按 id 集合），去重后每 500 个一批 IN。
     */
    private fun softDeleteByIds(table: String, ids: List<Long>) {
        // An empty list returns before the device id is read or any SQL runs.
        if (ids.isEmpty()) return
        val now = System.currentTimeMillis()
        val dev = deviceId()
        // Duplicates are removed first and each IN list holds at most 500 ids. For example, 1200
        // ids run as 500 + 500 + 200. All chunks share one now and one device id, and as in
        // softDelete the stamp stays later than the row's current updated_at.
        val t = "CASE WHEN updated_at>=$now THEN updated_at+1 ELSE $now END"
        ids.distinct().chunked(500).forEach { chunk ->
            helper.writableDatabase.execSQL(
                "UPDATE $table SET deleted_at=$t, updated_at=$t, " +
                    "rev=rev+1, device_id='$dev' WHERE id IN (${chunk.joinToString(",")}) AND deleted_at=0",
            )
        }
    }

    // ---------- 分类 ----------

    fun categories(type: Int? = null): List<Category> {
        // Lists live categories. A null type returns both types. sort_order is ordered within each
        // type, and id breaks ties so rows with equal sort_order keep a fixed order.
        val db = helper.readableDatabase
        val sb = StringBuilder(
            "SELECT id,name,icon_key,type,sort_order,is_builtin,global_id,updated_at,deleted_at,rev,device_id FROM category WHERE deleted_at=0",
        )
        if (type != null) sb.append(" AND type=$type")
        sb.append(" ORDER BY type ASC, sort_order ASC, id ASC")
        val result = mutableListOf<Category>()
        db.rawQuery(sb.toString(), null).use { c ->
            while (c.moveToNext()) result.add(c.toCategory())
        }
        return result
    }

    /**
     * Column indexes follow the SELECT list in categories. Null text becomes an empty string, a
     * missing icon key becomes "other", and is_builtin is true only for the stored value 1.
     */
    private fun Cursor.toCategory() = Category(
        id = getLong(0), name = getString(1) ?: "", iconKey = getString(2) ?: "other",
        type = getInt(3), sortOrder = getInt(4), isBuiltin = getInt(5) == 1,
        globalId = getString(6) ?: "", updatedAt = getLong(7), deletedAt = getLong(8),
        rev = getLong(9), deviceId = getString(10) ?: "",
    )

    fun addCategory(name: String, iconKey: String, type: Int): Long {
        val db = helper.writableDatabase
        // The new category goes last within its type: live orders 1, 2 and 5 give it 6. If the
        // type has no live category, COALESCE gives 0 and it gets 1.
        val max = db.rawQuery("SELECT COALESCE(MAX(sort_order),0) FROM category WHERE type=$type AND deleted_at=0", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        val cv = ContentValues().apply {
            put("name", name); put("icon_key", iconKey); put("type", type)
            put("sort_order", max + 1); put("is_builtin", 0)
        }
        // Added categories are never built in. The result is the row id from
        // SQLiteDatabase.insert, which is -1 if the insert fails.
        return db.insert("category", null, stampNew(cv))
    }

    /**
     * Writes only name, icon_key and sort_order, matched by id. Type and is_builtin stay as
     * stored.
     */
    fun updateCategory(c: Category) {
        helper.writableDatabase.execSQL(
            "UPDATE category SET name=?, icon_key=?, sort_order=?, ${stamp()} WHERE id=?",
            arrayOf<Any>(c.name, c.iconKey, c.sortOrder, c.id.toString()),
        )
    }

    /**
     * Only the category row is marked. tx rows that point to it keep their category_id;
     * reassignCategory can move them before the delete.
     */
    fun deleteCategory(id: Long) = softDelete("category", "id=?", arrayOf(id.toString()))

    /** 按新顺序（已拖拽）批量回写 sort_order */
    fun rewriteCategoryOrder(ordered: List<Category>) {
        // An empty list returns before a transaction is opened.
        if (ordered.isEmpty()) return
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            // 按 type 分组重排，避免支出/收入互相干扰
            val byType = ordered.groupBy { it.type }
            for ((_, list) in byType) {
                // Positions restart at 0 within each type and follow the list order. groupBy keeps
                // first-seen order inside each group, so [E1, I1, E2] gives E1=0, E2=1 and I1=0.
                // Each row gets its own stamp, so each category's rev rises by one.
                list.forEachIndexed { idx, c ->
                    db.execSQL(
                        "UPDATE category SET sort_order=?, ${stamp()} WHERE id=?",
                        arrayOf(idx.toString(), c.id.toString()),
                    )
                }
            }
            // The transaction is committed only after every update has run. An exception skips
            // this line, and endTransaction then rolls the changes back.
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /** 统计该分类下的记录数（用于删除分类时提示）*/
    fun categoryTxCount(id: Long): Long {
        val db = helper.readableDatabase
        // Counts only live records, so soft-deleted ones do not add to the number shown when
        // deleting a category.
        db.rawQuery("SELECT COUNT(*) FROM tx WHERE category_id=? AND deleted_at=0", arrayOf(id.toString())).use {
            return if (it.moveToFirst()) it.getLong(0) else 0L
        }
    }

    /** 为了把记录转移走，找到同类型中的"其他"兜底分类。没找到返回 null */
    fun otherCategoryId(type: Int): Long? {
        val db = helper.readableDatabase
        // Matches the fixed name literally among live categories of the given type. If several
        // match, LIMIT 1 returns whichever row SQLite produces first.
        db.rawQuery("SELECT id FROM category WHERE type=? AND name='其他' AND deleted_at=0 LIMIT 1", arrayOf(type.toString())).use {
            return if (it.moveToFirst()) it.getLong(0) else null
        }
    }

    /** 把指定分类下所有记录转移到另一分类 */
    fun reassignCategory(fromId: Long, toId: Long) {
        // Moves only live records, stamping each moved row. Soft-deleted records keep fromId.
        helper.writableDatabase.execSQL(
            "UPDATE tx SET category_id=?, ${stamp()} WHERE category_id=? AND deleted_at=0",
            arrayOf(toId.toString(), fromId.toString()),
        )
    }

    // ---------- 记录 ----------

    fun insertTx(tx: Tx): Long {
        // tx.id is not written, so SQLite assigns the row id. images is stored as one comma-joined
        // string; an empty list is stored as an empty string, and toTx reads that back as an empty
        // list.
        val cv = ContentValues().apply {
            put("type", tx.type)
            put("amount_cents", tx.amountCents)
            put("category_id", tx.categoryId)
            put("note", tx.note)
            put("date_epoch_day", tx.dateEpochDay)
            put("images", tx.images.joinToString(","))
            put("created_at", tx.createdAt)
            put("sched_id", tx.schedId)
        }
        // Passing the record's own sync fields lets a copied record keep its global id, timestamp
        // and rev. Empty or zero fields get fresh values from stampNew.
        stampNew(cv, tx.globalId, tx.updatedAt, tx.rev, tx.deviceId)
        return helper.writableDatabase.insert("tx", null, cv)
    }

    /**
     * created_at and sched_id are not written here, so an edited record keeps its creation time
     * and its link to a schedule. Every value is bound as a string.
     */
    fun updateTx(tx: Tx) {
        helper.writableDatabase.execSQL(
            "UPDATE tx SET type=?, amount_cents=?, category_id=?, note=?, date_epoch_day=?, images=?, ${stamp()} WHERE id=?",
            arrayOf(tx.type.toString(), tx.amountCents.toString(), tx.categoryId.toString(),
                tx.note, tx.dateEpochDay.toString(), tx.images.joinToString(","), tx.id.toString()),
        )
    }

    // ---------- 周期记账（自动记账）----------

    private val SCHED_COLS =
        "id,type,amount_cents,category_id,tag_id,note,first_epoch_day,repeat,enabled," +
            "last_generated_epoch_day,created_at,global_id,updated_at,deleted_at,rev,device_id"

    /** 全部周期记账，最新创建的在前 */
    fun schedules(): List<Sched> {
        val result = mutableListOf<Sched>()
        // Newest first by id, which is the reverse of insertion order.
        helper.readableDatabase.rawQuery("SELECT $SCHED_COLS FROM sched WHERE deleted_at=0 ORDER BY id DESC", null).use { c ->
            while (c.moveToNext()) result.add(c.toSched())
        }
        return result
    }

    /** 按 id 取一条周期记账，不存在返回 null。 */
    fun scheduleById(id: Long): Sched? {
        // The return inside use still closes the cursor. A missing or soft-deleted row falls
        // through to null.
        helper.readableDatabase.rawQuery(
            "SELECT $SCHED_COLS FROM sched WHERE id=? AND deleted_at=0", arrayOf(id.toString()),
        ).use { if (it.moveToFirst()) return it.toSched() }
        return null
    }

    /**
     * Indexes follow SCHED_COLS. enabled is true only when the stored value is 1.
     */
    private fun Cursor.toSched() = Sched(
        id = getLong(0), type = getInt(1), amountCents = getLong(2), categoryId = getLong(3),
        tagId = getLong(4), note = getString(5) ?: "", firstEpochDay = getLong(6),
        repeat = getInt(7), enabled = getInt(8) == 1, lastGeneratedEpochDay = getLong(9),
        createdAt = getLong(10), globalId = getString(11) ?: "", updatedAt = getLong(12),
        deletedAt = getLong(13), rev = getLong(14), deviceId = getString(15) ?: "",
    )

    /**
     * last_generated_epoch_day and created_at are copied from s as given; nothing here sets them
     * to today or now.
     */
    fun addSchedule(s: Sched): Long {
        val cv = ContentValues().apply {
            put("type", s.type); put("amount_cents", s.amountCents); put("category_id", s.categoryId)
            put("tag_id", s.tagId); put("note", s.note); put("first_epoch_day", s.firstEpochDay)
            put("repeat", s.repeat); put("enabled", if (s.enabled) 1 else 0)
            put("last_generated_epoch_day", s.lastGeneratedEpochDay); put("created_at", s.createdAt)
        }
        stampNew(cv, s.globalId, s.updatedAt, s.rev, s.deviceId)
        return helper.writableDatabase.insert("sched", null, cv)
    }

    /**
     * last_generated_epoch_day and created_at are not written, so editing a schedule does not
     * reset how far generation has gone.
     */
    fun updateSchedule(s: Sched) {
        helper.writableDatabase.execSQL(
            "UPDATE sched SET type=?, amount_cents=?, category_id=?, tag_id=?, note=?, first_epoch_day=?, repeat=?, enabled=?, ${stamp()} WHERE id=?",
            arrayOf(s.type.toString(), s.amountCents.toString(), s.categoryId.toString(), s.tagId.toString(),
                s.note, s.firstEpochDay.toString(), s.repeat.toString(), if (s.enabled) "1" else "0", s.id.toString()),
        )
    }

    /**
     * Changes only the enabled flag and the sync stamp, matched by id.
     */
    fun setScheduleEnabled(id: Long, enabled: Boolean) {
        helper.writableDatabase.execSQL(
            "UPDATE sched SET enabled=?, ${stamp()} WHERE id=?",
            arrayOf(if (enabled) "1" else "0", id.toString()),
        )
    }

    /**
     * Records already generated from this schedule stay in tx and keep their sched_id.
     */
    fun deleteSchedule(id: Long) = softDelete("sched", "id=?", arrayOf(id.toString()))

    /**
     * Stores epochDay as given, with no comparison to the previous value, so passing an earlier
     * day moves the mark back.
     */
    fun markSchedGenerated(id: Long, epochDay: Long) {
        helper.writableDatabase.execSQL(
            "UPDATE sched SET last_generated_epoch_day=?, ${stamp()} WHERE id=?",
            arrayOf(epochDay.toString(), id.toString()),
        )
    }

    /** [epochDay] 这天这笔周期记账是否已生成过（含已删除的账目）*/
    fun txExistsForSched(schedId: Long, epochDay: Long): Boolean {
        // There is no deleted_at filter, so a generated record the user has soft-deleted still
        // counts. A caller that checks this before insertSchedTx will not recreate that day. LIMIT
        // 1 stops at the first match because only presence matters.
        helper.readableDatabase.rawQuery(
            "SELECT 1 FROM tx WHERE sched_id=? AND date_epoch_day=? LIMIT 1",
            arrayOf(schedId.toString(), epochDay.toString()),
        ).use { return it.moveToFirst() }
    }

    /** 生成一笔来自周期记账的账目（带 sched_id）*/
    fun insertSchedTx(s: Sched, epochDay: Long): Long =
        insertTx(
            Tx(
                id = 0L,
                dateEpochDay = epochDay, type = s.type, amountCents = s.amountCents,
                categoryId = s.categoryId, note = s.note, images = emptyList(),
                createdAt = System.currentTimeMillis(), schedId = s.id,
            ),
        )

    /** 该周期记账生成过的账目条数 */
    fun schedTxCount(schedId: Long): Long =
        helper.readableDatabase.rawQuery("SELECT COUNT(*) FROM tx WHERE sched_id=? AND deleted_at=0", arrayOf(schedId.toString())).use {
            // Unlike txExistsForSched, this count leaves out soft-deleted records.
            if (it.moveToFirst()) it.getLong(0) else 0L
        }

    /**
     * Marks the record first, then every tag link of it. These are two separate statements with no
     * transaction of their own here.
     */
    fun deleteTx(id: Long) {
        softDelete("tx", "id=?", arrayOf(id.toString()))
        softDelete("tx_tag", "tx_id=$id")
    }

    /** 按 id 取一条账目，不存在返回 null。 */
    fun txById(id: Long): Tx? {
        // The column list matches the indexes read by toTx.
        helper.readableDatabase.rawQuery(
            "SELECT id,type,amount_cents,category_id,note,date_epoch_day,images,created_at,sched_id," +
                "global_id,updated_at,deleted_at,rev,device_id FROM tx WHERE id=? AND deleted_at=0",
            arrayOf(id.toString()),
        ).use { if (it.moveToFirst()) return it.toTx() }
        return null
    }

    /**
     * Within the day, the most recently created record comes first; id decides between equal
     * created_at values.
     */
    fun txsOnDay(epochDay: Long): List<Tx> {
        val result = mutableListOf<Tx>()
        helper.readableDatabase.rawQuery(
            "SELECT id,type,amount_cents,category_id,note,date_epoch_day,images,created_at,sched_id," +
                "global_id,updated_at,deleted_at,rev,device_id FROM tx WHERE date_epoch_day=? AND deleted_at=0 ORDER BY created_at DESC, id DESC",
            arrayOf(epochDay.toString()),
        ).use { c -> while (c.moveToNext()) result.add(c.toTx()) }
        return result
    }

    /**
     * Oldest first, by day and then creation time, which is the reverse of allTxsDescending.
     */
    fun allTxs(): List<Tx> {
        val result = mutableListOf<Tx>()
        helper.readableDatabase.rawQuery(
            "SELECT id,type,amount_cents,category_id,note,date_epoch_day,images,created_at,sched_id," +
                "global_id,updated_at,deleted_at,rev,device_id FROM tx WHERE deleted_at=0 ORDER BY date_epoch_day ASC, created_at ASC", null,
        ).use { c -> while (c.moveToNext()) result.add(c.toTx()) }
        return result
    }

    /**
     * Shared by every tx query here, so each SELECT list must keep this column order. images is
     * split on commas and blank parts are dropped: "a.jpg,,b.jpg" gives [a.jpg, b.jpg], and an
     * empty string gives an empty list.
     */
    private fun Cursor.toTx() = Tx(
        id = getLong(0), type = getInt(1), amountCents = getLong(2), categoryId = getLong(3),
        note = getString(4) ?: "", dateEpochDay = getLong(5),
        images = (getString(6) ?: "").split(',').filter { it.isNotBlank() },
        createdAt = getLong(7), schedId = getLong(8),
        globalId = getString(9) ?: "", updatedAt = getLong(10), deletedAt = getLong(11),
        rev = getLong(12), deviceId = getString(13) ?: "",
    )

    // ---------- 统计 ----------

    private fun monthRange(year: Int, month: Int): Pair<Long, Long> {
        // Both ends are inclusive: for a 30-day month, end is start plus 29. A month outside 1..12
        // makes LocalDate.of throw.
        val start = LocalDate.of(year, month, 1)
        val end = start.withDayOfMonth(start.lengthOfMonth())
        return start.toEpochDay() to end.toEpochDay()
    }

    /** 返回 yearMonth 的 (type=0 合计, 其余类型合计)，单位：分 */
    fun monthSummary(year: Int, month: Int): Pair<Long, Long> {
        // GROUP BY type returns one row per type present. A month with no records returns no rows
        // and leaves both totals at 0.
        val (s, e) = monthRange(year, month)
        var expense = 0L; var income = 0L
        helper.readableDatabase.rawQuery(
            "SELECT type, COALESCE(SUM(amount_cents),0) FROM tx WHERE date_epoch_day BETWEEN ? AND ? AND deleted_at=0 GROUP BY type",
            arrayOf(s.toString(), e.toString()),
        ).use { c -> while (c.moveToNext()) if (c.getInt(0) == TxType.EXPENSE) expense = c.getLong(1) else income = c.getLong(1) }
        return expense to income
    }

    /**
     * 任意日期区间的 (type=0 合计, 其余类型合计, 笔数)。
     */
    fun monthSummary(startEpochDay: Long, endEpochDay: Long): Triple<Long, Long, Int> {
        // count adds COUNT(*) from every type row, so it is the number of live records in the
        // inclusive range whatever their type. A start day after the end day matches nothing and
        // returns zeros.
        var expense = 0L; var income = 0L; var count = 0
        helper.readableDatabase.rawQuery(
            "SELECT type, COALESCE(SUM(amount_cents),0), COUNT(*) FROM tx " +
                "WHERE date_epoch_day BETWEEN ? AND ? AND deleted_at=0 GROUP BY type",
            arrayOf(startEpochDay.toString(), endEpochDay.toString()),
        ).use { c -> while (c.moveToNext()) { count += c.getInt(2); if (c.getInt(0) == TxType.EXPENSE) expense = c.getLong(1) else income = c.getLong(1) } }
        return Triple(expense, income, count)
    }

    /** 某月按分类汇总（指定类型），返回 [categoryId, 总额分] 降序 */
    fun categorySums(year: Int, month: Int, type: Int): List<Pair<Long, Long>> {
        // GROUP BY returns only categories that have records, so SUM is never null here.
        // Categories with equal totals come back in no defined order.
        val (s, e) = monthRange(year, month)
        val list = mutableListOf<Pair<Long, Long>>()
        helper.readableDatabase.rawQuery(
            "SELECT category_id, SUM(amount_cents) FROM tx\n" +
                "WHERE type=? AND date_epoch_day BETWEEN ? AND ? AND deleted_at=0\n" +
                "GROUP BY category_id ORDER BY SUM(amount_cents) DESC",
            arrayOf(type.toString(), s.toString(), e.toString()),
        ).use { c -> while (c.moveToNext()) list.add(c.getLong(0) to c.getLong(1)) }
        return list
    }

    /**
     * 最近 [months] 个月的趋势：每月一次 monthSummary，取 type=0 的合计。
     */
    fun trend(year: Int, month: Int, months: Int = 6): List<Triple<Int, Int, Long>> {
        val result = mutableListOf<Triple<Int, Int, Long>>()
        // Begins months-1 months before the given month, so the result runs oldest to newest and
        // ends with the given month. For month 2 with months 3, it covers month 12 of the previous
        // year, then 1, then 2. A months value of 0 or less returns an empty list. Each month runs
        // its own query.
        val start = LocalDate.of(year, month, 1).minusMonths((months - 1).toLong())
        for (i in 0 until months) {
            val d = start.plusMonths(i.toLong())
            val (exp, _) = monthSummary(d.year, d.monthValue)
            result.add(Triple(d.year, d.monthValue, exp))
        }
        return result
    }

    /** 数据概览：账目总数 */
    fun totalCount(): Long {
        // Counts every live record, of any type.
        helper.readableDatabase.rawQuery("SELECT COUNT(*) FROM tx WHERE deleted_at=0", null).use {
            return if (it.moveToFirst()) it.getLong(0) else 0L
        }
    }
    fun distinctDays(): Long {
        // Counts days that have at least one live record.
        helper.readableDatabase.rawQuery("SELECT COUNT(DISTINCT date_epoch_day) FROM tx WHERE deleted_at=0", null).use {
            return if (it.moveToFirst()) it.getLong(0) else 0L
        }
    }

    /** 所有有记录的 epoch-day（去重，升序） */
    fun distinctDayValues(): List<Long> {
        val list = mutableListOf<Long>()
        // Epoch days can be turned back into dates with LocalDate.ofEpochDay.
        helper.readableDatabase.rawQuery(
            "SELECT DISTINCT date_epoch_day FROM tx WHERE deleted_at=0 ORDER BY date_epoch_day ASC",
            null,
        ).use { c -> while (c.moveToNext()) list.add(c.getLong(0)) }
        return list
    }

    /** 给定区间内有记录的 epoch-day 集合，用于日历热力标记 */
    fun daysWithTx(startEpochDay: Long, endEpochDay: Long): Set<Long> {
        // The result is a HashSet, so it carries no order. Callers only test membership.
        val out = HashSet<Long>()
        helper.readableDatabase.rawQuery(
            "SELECT DISTINCT date_epoch_day FROM tx WHERE date_epoch_day BETWEEN ? AND ? AND deleted_at=0",
            arrayOf(startEpochDay.toString(), endEpochDay.toString()),
        ).use { c -> while (c.moveToNext()) out.add(c.getLong(0)) }
        return out
    }

    /** 区间内的 (type=0 合计, 其余类型合计) */
    fun rangeSummary(startEpochDay: Long, endEpochDay: Long): Pair<Long, Long> {
        // Same totals as the range form of monthSummary, without the count.
        var exp = 0L; var inc = 0L
        helper.readableDatabase.rawQuery(
            "SELECT type, COALESCE(SUM(amount_cents),0) FROM tx WHERE date_epoch_day BETWEEN ? AND ? AND deleted_at=0 GROUP BY type",
            arrayOf(startEpochDay.toString(), endEpochDay.toString()),
        ).use { c -> while (c.moveToNext()) if (c.getInt(0) == TxType.EXPENSE) exp = c.getLong(1) else inc = c.getLong(1) }
        return exp to inc
    }

    /** 区间内按分类汇总，用于多维度分析 */
    fun categorySumsInRange(startEpochDay: Long, endEpochDay: Long, type: Int): List<Pair<Long, Long>> {
        val list = mutableListOf<Pair<Long, Long>>()
        // The same query as categorySums, with the day range passed in instead of built from a
        // month.
        helper.readableDatabase.rawQuery(
            "SELECT category_id, SUM(amount_cents) FROM tx WHERE type=? AND date_epoch_day BETWEEN ? AND ? AND deleted_at=0 GROUP BY category_id ORDER BY SUM(amount_cents) DESC",
            arrayOf(type.toString(), startEpochDay.toString(), endEpochDay.toString()),
        ).use { c -> while (c.moveToNext()) list.add(c.getLong(0) to c.getLong(1)) }
        return list
    }

    /**
     * 某种类型按天合计(区间内)，只含有记录的日期，按日期升序。
     */
    fun dailySums(startEpochDay: Long, endEpochDay: Long, type: Int): List<Pair<Long, Long>> {
        val list = mutableListOf<Pair<Long, Long>>()
        // Days with no record of this type are absent, not zero. A caller that plots every day in
        // the range has to fill the gaps itself.
        helper.readableDatabase.rawQuery(
            "SELECT date_epoch_day, SUM(amount_cents) FROM tx " +
                "WHERE type=? AND date_epoch_day BETWEEN ? AND ? AND deleted_at=0 " +
                "GROUP BY date_epoch_day ORDER BY date_epoch_day ASC",
            arrayOf(type.toString(), startEpochDay.toString(), endEpochDay.toString()),
        ).use { c -> while (c.moveToNext()) list.add(c.getLong(0) to c.getLong(1)) }
        return list
    }

    /** 别名：同 dailySums。 */
    fun dailySumsInRange(startEpochDay: Long, endEpochDay: Long, type: Int): List<Pair<Long, Long>> =
        dailySums(startEpochDay, endEpochDay, type)

    /** 某个分类在区间内每天的合计（用于单分类的折线）。 */
    fun dailySumsInRangeForCategory(startEpochDay: Long, endEpochDay: Long, categoryId: Long, type: Int): List<Pair<Long, Long>> {
        val list = mutableListOf<Pair<Long, Long>>()
        // Filters by both type and category, so a category id with a different type returns an
        // empty list.
        helper.readableDatabase.rawQuery(
            "SELECT date_epoch_day, SUM(amount_cents) FROM tx WHERE type=? AND category_id=? " +
                "AND date_epoch_day BETWEEN ? AND ? AND deleted_at=0 GROUP BY date_epoch_day ORDER BY date_epoch_day ASC",
            arrayOf(type.toString(), categoryId.toString(), startEpochDay.toString(), endEpochDay.toString()),
        ).use { while (it.moveToNext()) list.add(it.getLong(0) to it.getLong(1)) }
        return list
    }

    /** [year] 每个月的合计（无记录的月不返回）。 */
    fun monthlySums(year: Int, type: Int): List<Pair<Int, Long>> {
        val list = mutableListOf<Pair<Int, Long>>()
        // date_epoch_day × 86400 turns the day into Unix seconds, and strftime('%m') reads its UTC
        // month as zero-padded text "01" to "12". Grouping and ordering on that text therefore
        // follow calendar order. The bounds are January 1 and December 31 of year, both inclusive.
        helper.readableDatabase.rawQuery(
            "SELECT strftime('%m', date_epoch_day * 86400, 'unixepoch') AS m, SUM(amount_cents) " +
                "FROM tx WHERE type=? AND date_epoch_day BETWEEN ? AND ? AND deleted_at=0 " +
                "GROUP BY m ORDER BY m ASC",
            arrayOf(type.toString(),
                LocalDate.of(year, 1, 1).toEpochDay().toString(),
                LocalDate.of(year, 12, 31).toEpochDay().toString()),
        ).use { while (it.moveToNext()) {
            // toIntOrNull turns "03" into 3. A null month text is skipped.
            val mm = it.getString(0)?.toIntOrNull() ?: continue
            list.add(mm to it.getLong(1))
        } }
        return list
    }

    /**
     * 按时间降序返回区间内所有账目（不按收支过滤，也不分页），一次 BETWEEN 查询。
     */
    fun txsInRangeDesc(startEpochDay: Long, endEpochDay: Long): List<Tx> {
        // Newest day first; within a day, the latest created_at first, then the higher id.
        val out = ArrayList<Tx>()
        helper.readableDatabase.rawQuery(
            "SELECT id,type,amount_cents,category_id,note,date_epoch_day,images,created_at,sched_id," +
                "global_id,updated_at,deleted_at,rev,device_id FROM tx " +
                "WHERE date_epoch_day BETWEEN ? AND ? AND deleted_at=0 " +
                "ORDER BY date_epoch_day DESC, created_at DESC, id DESC",
            arrayOf(startEpochDay.toString(), endEpochDay.toString()),
        ).use { while (it.moveToNext()) out.add(it.toTx()) }
        return out
    }

    /** 区间内的账单(不分页，按时间降序)。 */
    fun txsInRange(startEpochDay: Long, endEpochDay: Long): List<Tx> =
        txsInRangeDesc(startEpochDay, endEpochDay)

    /**
     * 每个分类的账目数（[type] 为 null 时不按类型过滤）。
     * 返回按次数降序的 (categoryId, count)。
     */
    fun categoryCounts(type: Int? = null): List<Pair<Long, Long>> {
        val out = mutableListOf<Pair<Long, Long>>()
        // type is bound as a parameter only when given. Categories with equal counts are ordered
        // by id ascending, so the list order is stable.
        val sb = StringBuilder("SELECT category_id, COUNT(*) FROM tx WHERE deleted_at=0")
        val args = mutableListOf<String>()
        if (type != null) { sb.append(" AND type=?"); args += type.toString() }
        sb.append(" GROUP BY category_id ORDER BY COUNT(*) DESC, category_id ASC")
        helper.readableDatabase.rawQuery(sb.toString(), args.toTypedArray()).use {
            while (it.moveToNext()) out.add(it.getLong(0) to it.getLong(1))
        }
        return out
    }

    /**
     * 账单搜索：备注模糊 + 分类名（跨类型）模糊 + 类型 + 金额区间 + 日期区间。
     * 所有可选字段都是"null 即忽略"。
     *
     * 关键字里的 `%`、`_` 用 ESCAPE 转义，不当作通配符。
     */
    fun searchTxs(
        keyword: String?, type: Int?,
        minCents: Long?, maxCents: Long?,
        fromDay: Long?, toDay: Long?,
    ): List<Tx> {
        // Each filter adds one clause and, if it has a placeholder, one argument, in the same
        // order, so the arguments stay matched to each ?. clauses always holds at least
        // deleted_at=0.
        val clauses = ArrayList<String>()
        val args = ArrayList<String>()
        clauses.add("deleted_at=0")
        // A keyword that is null, empty or only whitespace adds no text filter. Otherwise
        // surrounding spaces are trimmed off.
        val kw = keyword?.trim().orEmpty()
        if (kw.isNotEmpty()) {
            // 同时匹配 note 和分类名（任一命中即可）
            clauses.add("(note LIKE ? ESCAPE '\\' OR category_id IN (SELECT id FROM category WHERE name LIKE ? ESCAPE '\\'))")
            // The same pattern is bound for the note and for the category name. A keyword of 50%
            // becomes %50\%%, so the percent sign matches literally. SQLite LIKE ignores case only
            // for ASCII letters.
            val like = "%" + escapeLike(kw) + "%"
            args.add(like); args.add(like)
        }
        if (type != null) { clauses.add("type=?"); args.add(type.toString()) }
        // Amount and day bounds are inclusive. A minimum above the maximum matches nothing.
        if (minCents != null) { clauses.add("amount_cents>=?"); args.add(minCents.toString()) }
        if (maxCents != null) { clauses.add("amount_cents<=?"); args.add(maxCents.toString()) }
        if (fromDay != null) { clauses.add("date_epoch_day>=?"); args.add(fromDay.toString()) }
        if (toDay != null) { clauses.add("date_epoch_day<=?"); args.add(toDay.toString()) }
        val sb = StringBuilder("SELECT id,type,amount_cents,category_id,note,date_epoch_day,images,created_at,sched_id,global_id,updated_at,deleted_at,rev,device_id FROM tx")
        if (clauses.isNotEmpty()) sb.append(" WHERE ").append(clauses.joinToString(" AND "))
        // Unlike the other descending lists, created_at is not used; records on the same day are
        // ordered by id only.
        sb.append(" ORDER BY date_epoch_day DESC, id DESC")
        val out = ArrayList<Tx>()
        helper.readableDatabase.rawQuery(sb.toString(), args.toTypedArray()).use {
            while (it.moveToNext()) out.add(it.toTx())
        }
        return out
    }

    /** 转义 SQLite LIKE 里的 %、_ 以及 \。以 `\` 作为 escape 字符。 */
    private fun escapeLike(s: String): String {
        // Each of \, % and _ gets a backslash in front of it, so a_b\c becomes a\_b\\c, matching
        // the ESCAPE '\' in searchTxs. The +8 only sizes the buffer.
        val sb = StringBuilder(s.length + 8)
        for (ch in s) {
            when (ch) {
                '\\', '%', '_' -> { sb.append('\\').append(ch) }
                else -> sb.append(ch)
            }
        }
        return sb.toString()
    }

    /** 全部账目，按时间降序。 */
    fun allTxsDescending(): List<Tx> {
        // The same order as txsInRangeDesc, with no date range.
        val out = ArrayList<Tx>()
        helper.readableDatabase.rawQuery(
            "SELECT id,type,amount_cents,category_id,note,date_epoch_day,images,created_at,sched_id," +
                "global_id,updated_at,deleted_at,rev,device_id FROM tx WHERE deleted_at=0 " +
                "ORDER BY date_epoch_day DESC, created_at DESC, id DESC",
            null,
        ).use { while (it.moveToNext()) out.add(it.toTx()) }
        return out
    }

    /**
     * 区间内、[type] 类型的账目 → 标签关联展开 → (txId, 金额, tagId)。
     * 给"标签维度"分析用。
     * 只统计未删除的 tx_tag 行；标签本身删除了也照算。
     */
    fun taggedAmounts(startEpochDay: Long, endEpochDay: Long, type: Int): List<Triple<Long, Long, Long>> {
        val out = mutableListOf<Triple<Long, Long, Long>>()
        // Returns one row per live link, so a record with two tags appears twice, each time with
        // its full amount. A 1000-cent record 7 tagged 1 and 2 gives (7,1000,1) and (7,1000,2).
        // Adding up every row's amount would count it twice. Records with no live link do not
        // appear.
        helper.readableDatabase.rawQuery(
            "SELECT x.tx_id, t.amount_cents, x.tag_id\n" +
                "FROM tx_tag x JOIN tx t ON t.id = x.tx_id\n" +
                "WHERE t.type=? AND t.date_epoch_day BETWEEN ? AND ? " +
                "AND t.deleted_at=0 AND x.deleted_at=0\n" +
                "ORDER BY x.tx_id ASC, x.tag_id ASC",
            arrayOf(type.toString(), startEpochDay.toString(), endEpochDay.toString()),
        ).use { while (it.moveToNext()) out.add(Triple(it.getLong(0), it.getLong(1), it.getLong(2))) }
        return out
    }

    /** [year] 年内每个月的合计(按 [startDay] 起算的月周期)；两项都为 0 的月不返回。 */
    fun perMonthSumsOfYear(year: Int, startDay: Int = 1): List<MonthAgg.MonthRow> {
        // For each of the 12 months, MonthPeriod.range is given startDay. Its first and second
        // dates are passed as epoch days to the range form of monthSummary, whose BETWEEN includes
        // both ends. raw is keyed by month number 1 to 12.
        val raw = HashMap<Int, Pair<Long, Long>>(12)
        for (m in 1..12) {
            val period = MonthPeriod.range(YearMonth.of(year, m), startDay)
            val (exp, inc) = monthSummary(period.first.toEpochDay(), period.second.toEpochDay())
            // Months whose expense and income totals are both 0 are left out of raw.
            if (exp != 0L || inc != 0L) raw[m] = exp to inc
        }
        return MonthAgg.monthRows(raw)
    }

    /**
     * 是否已存在完全相同的记账（同类型、同金额、同分类、同备注、同日期）。
     */
    fun existsDuplicate(type: Int, amountCents: Long, categoryId: Long, note: String, epochDay: Long): Boolean {
        // Every field must match exactly. note is compared with = and without trimming, so the
        // text must match character for character. Only live records count.
        val db = helper.readableDatabase
        db.rawQuery(
            "SELECT id FROM tx WHERE type=? AND amount_cents=? AND category_id=? AND note=? AND date_epoch_day=? AND deleted_at=0 LIMIT 1",
            arrayOf(type.toString(), amountCents.toString(), categoryId.toString(), note, epochDay.toString()),
        ).use { return it.moveToFirst() }
    }

    // ---------- 标签 ----------

    private fun Cursor.toTag() = Tag(
        id = getLong(0), name = getString(1) ?: "", color = getString(2) ?: "#8A919E",
        sortOrder = getInt(3), createdAt = getLong(4),
        globalId = getString(5) ?: "", updatedAt = getLong(6), deletedAt = getLong(7),
        rev = getLong(8), deviceId = getString(9) ?: "",
    )

    /**
     * TAG_COLS must keep the column order read by toTag.
     */
    companion object {
        private const val TAG_COLS = "id,name,color,sort_order,created_at,global_id,updated_at,deleted_at,rev,device_id"
    }

    /**
     * Live tags by sort_order; id breaks ties.
     */
    fun tags(): List<Tag> {
        val result = mutableListOf<Tag>()
        helper.readableDatabase.rawQuery("SELECT $TAG_COLS FROM tag WHERE deleted_at=0 ORDER BY sort_order ASC, id ASC", null).use { c ->
            while (c.moveToNext()) result.add(c.toTag())
        }
        return result
    }

    /**
     * Tags share one order across all live tags, and a new tag goes last as max+1. With no live
     * tag, COALESCE gives 0 and it gets 1.
     */
    fun addTag(name: String, color: String): Long {
        val db = helper.writableDatabase
        val max = db.rawQuery("SELECT COALESCE(MAX(sort_order),0) FROM tag WHERE deleted_at=0", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        val cv = ContentValues().apply {
            put("name", name); put("color", color); put("sort_order", max + 1)
            put("created_at", System.currentTimeMillis())
        }
        return db.insert("tag", null, stampNew(cv))
    }

    /**
     * Writes name, color and sort_order, matched by id; created_at stays as stored.
     */
    fun updateTag(t: Tag) {
        helper.writableDatabase.execSQL(
            "UPDATE tag SET name=?, color=?, sort_order=?, ${stamp()} WHERE id=?",
            arrayOf(t.name, t.color, t.sortOrder.toString(), t.id.toString()),
        )
    }

    /**
     * Marks the tag, then every link to it. The tx rows themselves are not changed.
     */
    fun deleteTag(id: Long) {
        softDelete("tag", "id=?", arrayOf(id.toString()))
        softDelete("tx_tag", "tag_id=$id")
    }

    /**
     * Positions start at 0 in list order. Tags not in the list keep their old sort_order. An empty
     * list commits an empty transaction.
     */
    fun rewriteTagOrder(orderedIds: List<Long>) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            orderedIds.forEachIndexed { idx, id ->
                db.execSQL(
                    "UPDATE tag SET sort_order=?, ${stamp()} WHERE id=?",
                    arrayOf(idx.toString(), id.toString()),
                )
            }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /**
     * Leaves out both deleted links and deleted tags. taggedAmounts, by contrast, ignores whether
     * the tag is deleted.
     */
    fun txTags(txId: Long): List<Tag> {
        val result = mutableListOf<Tag>()
        helper.readableDatabase.rawQuery(
            "SELECT t.id,t.name,t.color,t.sort_order,t.created_at,t.global_id,t.updated_at,t.deleted_at,t.rev,t.device_id\n" +
                "FROM tag t JOIN tx_tag x ON x.tag_id=t.id\n" +
                "WHERE x.tx_id=? AND x.deleted_at=0 AND t.deleted_at=0 ORDER BY t.sort_order ASC, t.id ASC",
            arrayOf(txId.toString()),
        ).use { c -> while (c.moveToNext()) result.add(c.toTag()) }
        return result
    }

    /**
     * Reads only the link table, so it does not check the tag's own deleted_at.
     */
    fun txTagIds(txId: Long): List<Long> {
        val result = mutableListOf<Long>()
        helper.readableDatabase.rawQuery("SELECT tag_id FROM tx_tag WHERE tx_id=? AND deleted_at=0", arrayOf(txId.toString())).use { c ->
            while (c.moveToNext()) result.add(c.getLong(0))
        }
        return result
    }

    /**
     * Makes the tx's live links equal to tagIds. Links not wanted are soft-deleted, deleted wanted
     * links are revived, and missing ones are inserted, all in one transaction. With live links
     * {1, 2} and tagIds [2, 3], link 1 is marked deleted, 2 is left as is, and 3 is revived or
     * inserted.
     */
    fun setTxTags(txId: Long, tagIds: List<Long>) {
        val db = helper.writableDatabase
        // A missing tx, or one whose global_id is empty, returns before any change.
        val txGid = globalIdOf(db, "tx", txId) ?: return
        db.beginTransaction()
        try {
            // Duplicates and ids of 0 or less are dropped.
            val wanted = tagIds.distinct().filter { it > 0 }
            // 先软删不再包含的关联
            val keepCsv = if (wanted.isEmpty()) "-1" else wanted.joinToString(",")
            softDelete("tx_tag", "tx_id=$txId AND tag_id NOT IN ($keepCsv)")
            for (tagId in wanted) {
                // A tag that is missing or has no global id is skipped.
                val tgid = globalIdOf(db, "tag", tagId) ?: continue
                // The link's global id comes from SyncIds.linkGlobalId on the tx and tag global
                // ids rather than from a new random id.
                val linkGid = SyncIds.linkGlobalId(txGid, tgid)
                // Looks for an existing link row, live or deleted: null means no row, 0 means
                // live, and anything else means deleted.
                val deletedAt = db.rawQuery(
                    "SELECT deleted_at FROM tx_tag WHERE tx_id=? AND tag_id=?",
                    arrayOf(txId.toString(), tagId.toString()),
                ).use { if (it.moveToFirst()) it.getLong(0) else null }
                when {
                    deletedAt == null -> {
                        val cv = ContentValues().apply {
                            put("tx_id", txId); put("tag_id", tagId)
                        }
                        stampNew(cv, linkGid)
                        // The row is built with the derived link id. CONFLICT_IGNORE skips the
                        // insert without an error if it would break a constraint.
                        db.insertWithOnConflict("tx_tag", null, cv, SQLiteDatabase.CONFLICT_IGNORE)
                    }
                    // A deleted link is revived and stamped. A live link (deleted_at 0) matches
                    // neither branch and is not written, so its rev stays the same.
                    deletedAt != 0L -> db.execSQL(
                        "UPDATE tx_tag SET deleted_at=0, ${stamp()} WHERE tx_id=? AND tag_id=?",
                        arrayOf(txId.toString(), tagId.toString()),
                    )
                }
            }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /** 各标签被引用的账目数（无引用的标签不在结果中）。 */
    fun tagUsage(): Map<Long, Long> {
        // Counts live link rows per tag_id.
        val out = HashMap<Long, Long>()
        helper.readableDatabase.rawQuery(
            "SELECT tag_id, COUNT(*) FROM tx_tag WHERE deleted_at=0 GROUP BY tag_id", null,
        ).use { while (it.moveToNext()) out[it.getLong(0)] = it.getLong(1) }
        return out
    }

    /**
     * Fetches the tags of many records in one query, without splitting the id list into batches.
     * Records with no live tag are absent from the map. An empty input returns an empty map
     * without running a query.
     */
    fun txTagsMap(txIds: List<Long>): Map<Long, List<Tag>> {
        val map = HashMap<Long, MutableList<Tag>>()
        if (txIds.isEmpty()) return map
        // The IN list is built from Long values, so it holds only numbers.
        val inList = txIds.joinToString(",") { it.toString() }
        helper.readableDatabase.rawQuery(
            """
            SELECT x.tx_id, t.id, t.name, t.color, t.sort_order, t.created_at,
                   t.global_id, t.updated_at, t.deleted_at, t.rev, t.device_id
            FROM tx_tag x JOIN tag t ON t.id = x.tag_id
            WHERE x.tx_id IN ($inList) AND x.deleted_at=0 AND t.deleted_at=0
            ORDER BY t.sort_order ASC, t.id ASC
            """.trimIndent(), null,
        ).use { c ->
            while (c.moveToNext()) {
                val txId = c.getLong(0)
                val tag = Tag(
                    id = c.getLong(1), name = c.getString(2) ?: "", color = c.getString(3) ?: "#8A919E",
                    sortOrder = c.getInt(4), createdAt = c.getLong(5),
                    globalId = c.getString(6) ?: "", updatedAt = c.getLong(7), deletedAt = c.getLong(8),
                    rev = c.getLong(9), deviceId = c.getString(10) ?: "",
                )
                // Rows arrive ordered by tag sort_order, then id, so each record's list ends up in
                // that order.
                map.getOrPut(txId) { mutableListOf() }.add(tag)
            }
        }
        return map
    }

    /** 统计每天（epochDay）有多少笔账目，用于日历标记 */
    fun dayCounts(): Map<Long, Int> {
        // Only days with at least one live record appear as keys.
        val out = HashMap<Long, Int>()
        helper.readableDatabase.rawQuery(
            "SELECT date_epoch_day, COUNT(*) FROM tx WHERE deleted_at=0 GROUP BY date_epoch_day", null,
        ).use { while (it.moveToNext()) out[it.getLong(0)] = it.getInt(1) }
        return out
    }

    // ---------- 批量操作（多选模式用）----------

    /** 批量改分类：把 [ids] 里的所有账目改成 [categoryId]（跨类型用户应先做校验）。 */
    fun setCategoryBatch(ids: List<Long>, categoryId: Long) {
        // Only category_id changes; each record's type stays the same. The ids go into the SQL and
        // categoryId is bound. Each batch is one UPDATE, and every changed row gets its own stamp.
        if (ids.isEmpty()) return
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            ids.distinct().chunked(500).forEach { chunk ->
                db.execSQL(
                    "UPDATE tx SET category_id=?, ${stamp()} WHERE id IN (${chunk.joinToString(",")}) AND deleted_at=0",
                    arrayOf(categoryId.toString()),
                )
            }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /** 批量去掉指定标签：在 [ids] 里清除 [tagId]，其他标签保留。 */
    fun removeTagBatch(ids: List<Long>, tagId: Long) {
        // Only link rows are marked; the tx rows keep their rev and updated_at.
        if (ids.isEmpty()) return
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            // Each batch marks live links with this tag for at most 500 records.
            ids.distinct().chunked(500).forEach { chunk ->
                softDelete("tx_tag", "tag_id=$tagId AND tx_id IN (${chunk.joinToString(",")})")
            }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /** 批量删除账目 + 级联删 tx_tag。返回被删条数。 */
    fun deleteTxs(ids: List<Long>): Int {
        // Each batch counts its live rows before marking them, so the result counts only records
        // that changed from live to deleted. For [5, 5, 9] with 9 already deleted, distinct gives
        // [5, 9] and the result is 1.
        if (ids.isEmpty()) return 0
        val db = helper.writableDatabase
        var deleted = 0
        db.beginTransaction()
        try {
            for (chunk in ids.distinct().chunked(500)) {
                val inList = chunk.joinToString(",")
                deleted += db.rawQuery("SELECT COUNT(*) FROM tx WHERE id IN ($inList) AND deleted_at=0", null)
                    .use { if (it.moveToFirst()) it.getInt(0) else 0 }
                softDelete("tx", "id IN ($inList)")
                // The batch's tag links are marked in the same transaction.
                softDelete("tx_tag", "tx_id IN ($inList)")
            }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
        return deleted
    }

    /** 删除区间内的所有账目（连同 tx_tag 关联）。返回被删条数。 */
    fun deleteTxsInRange(startEpochDay: Long, endEpochDay: Long): Int {
        // The live ids in the inclusive range are collected first, then deleted in batches by id.
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            val ids = mutableListOf<Long>()
            db.rawQuery(
                "SELECT id FROM tx WHERE date_epoch_day BETWEEN ? AND ? AND deleted_at=0",
                arrayOf(startEpochDay.toString(), endEpochDay.toString()),
            ).use { while (it.moveToNext()) ids.add(it.getLong(0)) }
            // Returning from inside try still runs the finally block, so the empty transaction is
            // committed and ended.
            if (ids.isEmpty()) { db.setTransactionSuccessful(); return 0 }
            // 分批 IN，每批 500 个 id。
            softDeleteByIds("tx", ids)
            // Each batch of tx ids also has its tag links marked deleted.
            ids.chunked(500).forEach { chunk ->
                val inList = chunk.joinToString(",")
                softDelete("tx_tag", "tx_id IN ($inList)")
            }
            db.setTransactionSuccessful()
            // ids come from live rows in a single query with distinct ids, so their count equals
            // the number of records marked.
            return ids.size
        } finally { db.endTransaction() }
    }

    // ---------- 快速模板：按备注聚合统计 ----------

    /**
     * 从历史账目里统计高频备注（指定分类，否则按类型）。
     * 过滤：去空白后的 note 非空。
     * 排序：频次降序 -> 最近使用日期降序。
     * 最多返回 [limit] 条（默认 200）。
     */
    fun noteStats(categoryId: Long?, type: Int, limit: Int = 200): List<NoteStat> {
        // A positive categoryId takes precedence and type is ignored. A null or non-positive one
        // falls back to type. Both are inlined as numbers.
        val whereCat = if (categoryId != null && categoryId > 0) "category_id=$categoryId" else "type=$type"
        val where = "$whereCat AND deleted_at=0"
        val out = mutableListOf<NoteStat>()
        // Notes are grouped after trimming, so "lunch " and "lunch" merge into one entry. The
        // average is cut to whole cents: 100 and 151 give 125. Among notes with equal counts, the
        // one used on the later day comes first.
        helper.readableDatabase.rawQuery(
            """
            SELECT TRIM(note) AS n, COUNT(*) AS c, CAST(AVG(amount_cents) AS INTEGER) AS a,
                   MAX(date_epoch_day) AS d
            FROM tx WHERE $where AND TRIM(note) <> ''
            GROUP BY TRIM(note) ORDER BY c DESC, d DESC LIMIT $limit
            """.trimIndent(), null,
        ).use {
            while (it.moveToNext()) {
                out.add(NoteStat(
                    note = it.getString(0) ?: "",
                    count = it.getInt(1),
                    avgCents = it.getLong(2),
                    lastEpochDay = it.getLong(3),
                ))
            }
        }
        return out
    }

    /** 取 [table] 中 [id] 行的 global_id；行不存在或 global_id 为空返回 null。 */
    private fun globalIdOf(db: SQLiteDatabase, table: String, id: Long): String? {
        // There is no deleted_at filter, so a soft-deleted row still returns its global id. The
        // table name is inlined, and the id is bound.
        db.rawQuery("SELECT global_id FROM $table WHERE id=?", arrayOf(id.toString())).use { c ->
            return if (c.moveToFirst()) c.getString(0)?.takeIf { it.isNotEmpty() } else null
        }
    }
}
