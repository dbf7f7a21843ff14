/*
 * Tests SchedEngine, which turns schedules into entries up to a given day. A long daily backlog is
 * worked off in capped runs and carries the schedule's tag, and SchedJobService does the same work
 * as a background job. plan() adds an enabled 300-cent expense schedule with only its first day,
 * repeat and tag varying.
 */
package com.evdenex.jizhang.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.SchedJobService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class SchedEngineTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val dao = Dao(DbHelper(ctx))
    private val cat = dao.categories(TxType.EXPENSE).first().id

    private fun plan(first: LocalDate, repeat: Int, tagId: Long = 0) = dao.addSchedule(
        Sched(0, TxType.EXPENSE, 300, cat, tagId, "咖啡", first.toEpochDay(), repeat, true, 0, 0))

    @Test fun dailyPlanOlderThanAYearCatchesUpToToday() {
        val today = LocalDate.of(2026, 6, 1)
        val tag = dao.addTag("习惯", "#8A919E")
        // The schedule starts 400 days back, so there are 401 days from its first day through
        // today inclusive.
        val id = plan(today.minusDays(400), SchedRepeat.DAILY, tag)
        // At most 366 a run; the next run goes on from the last generated day.
        assertEquals(366, SchedEngine.catchUp(dao, today))
        // 366 + 35 = 401, so the second run finishes the backlog.
        assertEquals(35, SchedEngine.catchUp(dao, today))
        // A third run has nothing left to generate.
        assertEquals(0, SchedEngine.catchUp(dao, today))
        assertEquals(today.toEpochDay(), dao.scheduleById(id)!!.lastGeneratedEpochDay)
        // Today's entry points back to its schedule and carries its tag.
        val last = dao.txsInRange(today.toEpochDay(), today.toEpochDay()).single()
        assertEquals(id, last.schedId)
        assertEquals(listOf("习惯"), dao.txTags(last.id).map { it.name })
    }

    @Test fun jobServiceCatchesUpInTheBackground() {
        val today = LocalDate.now()
        // A weekly schedule from two weeks ago is due on today−14, today−7 and today.
        plan(today.minusWeeks(2), SchedRepeat.WEEKLY)
        val service = Robolectric.buildService(SchedJobService::class.java).create().get()
        // false from onStartJob means no work is left running after the call, and the shadow shows
        // that the job reported itself finished.
        assertFalse(service.onStartJob(null))
        assertTrue(shadowOf(service).isJobFinished)
        // That is 3 entries in the window, one per due week.
        assertEquals(3, dao.txsInRange(today.minusWeeks(2).toEpochDay(), today.toEpochDay()).size)
    }
}
