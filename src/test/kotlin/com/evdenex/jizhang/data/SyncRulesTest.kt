/*
 * Tests the sync data rules without a server. A full Snapshot must survive JSON intact. The merge
 * keeps, per global id, the newer change and carries deletions along. applyPlan lists only what
 * the local side must write.
 */
package com.evdenex.jizhang.data

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncRulesTest {
    /**
     * Tag snapshots that differ only in id, name, update time, deletion time, revision and device.
     */
    private fun tag(gid: String, name: String, upd: Long, del: Long = 0, rev: Long = 1, dev: String = "a") =
        SnapTag(gid, name, "#8A919E", 2, 5, upd, del, rev, dev)

    @Test fun snapshotFileReadsBackWholeNumbersAndFlags() {
        // The large Long values, the quote and the newline in the note test JSON escaping and
        // exact whole-number reading.
        val s = Snapshot("dev-1", 1_700_000_000_000,
            cats = listOf(SnapCat("c1", "工资", "salary", 1, 7, true, 10, 0, 3, "dev-1")),
            tags = listOf(tag("t1", "旅行", 11)),
            txs = listOf(SnapTx("x1", 1, 1_234_567_890_123, "c1", "年终\"奖\"\n", 20_000, 9, "s1", 12, 13, 2, "dev-2")),
            links = listOf(SnapLink("x1", "t1", 14)),
            scheds = listOf(SnapSched("s1", 1, 500, "c1", "t1", "", 19_000, 3, true, 19_365, 8, 15)))
        assertEquals(s, Snapshot.fromJson(s.toJson()))
    }

    /**
     * edited-here is newer locally (200 over 150), so 新 wins. deleted-there is newer remotely (120
     * over 100), so its deletion wins. same-time ties at 300, and the higher revision 3 gives 高.
     * The one-sided tags are kept.
     */
    @Test fun newerChangeWinsPerGlobalIdAndDeletionsTravel() {
        val local = listOf(
            tag("edited-here", "新", 200), tag("deleted-there", "留", 100),
            tag("same-time", "低", 300, rev = 2), tag("only-here", "本机", 50))
        val remote = listOf(
            tag("edited-here", "旧", 150), tag("deleted-there", "留", 120, del = 120),
            tag("same-time", "高", 300, rev = 3), tag("only-there", "云端", 60))
        val merged = SyncMerge.merge(local, remote)
        // Merged order is the local ids first, then the remote-only ones.
        assertEquals(listOf("新", "留", "高", "本机", "云端"), merged.map { it.name })
        assertEquals(120L, merged[1].deletedAt)
        // edited-here and only-here already match local, so they are not rewritten. same-time and
        // only-there are upserted, and deleted-there becomes a tombstone.
        val plan = SyncMerge.applyPlan(local, merged) { it.globalId }
        assertEquals(listOf("same-time", "only-there"), plan.upserts.map { it.globalId })
        assertEquals(listOf("deleted-there"), plan.tombstoneIds)
    }
}
