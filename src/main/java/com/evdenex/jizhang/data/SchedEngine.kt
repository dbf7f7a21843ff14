/*
 * Fills in ledger records for enabled schedules whose due dates have passed:
 * SchedLogic.pendingDates supplies the dates, each missing (schedule, day) pair gets one record
 * plus the template tag, then the schedule's last-generated day is advanced. The Context overload
 * opens its own database connection and always closes it; ensureJob registers a periodic job bound
 * to SchedJobService.
 */
package com.evdenex.jizhang.data

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.evdenex.jizhang.SchedJobService
import com.evdenex.jizhang.crash.Trace
import com.evdenex.jizhang.util.SchedLogic
import java.time.LocalDate

/** 定时记账引擎：补算到期记录（幂等，可在前台/后台任意调用）。 */
object SchedEngine {
    const val JOB_ID = 19034
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    private const val PERIOD_MS = 12L * 60 * 60 * 1000   // 约每 12 小时跑一次

    /**
     * 对一个 Dao 跑补算。为每条到期日各生成一笔流水，
     * 已存在的 (schedId, 日期) 会跳过，故重复调用安全。
     * 返回本次新生成的流水条数。
     */
    fun catchUp(dao: Dao, today: LocalDate = LocalDate.now()): Int {
        var inserted = 0
        // If reading schedules fails, nothing runs and 0 is returned.
        val all = try { dao.schedules() } catch (_: Throwable) { emptyList() }
        for (s in all.filter { it.enabled }) {
            // A bad start day or date calculation skips only that schedule.
            val first = try { LocalDate.ofEpochDay(s.firstEpochDay) } catch (_: Throwable) { continue }
            val dates = try { SchedLogic.pendingDates(first, s.repeat, today, s.lastGeneratedEpochDay) } catch (_: Throwable) { continue }
            if (dates.isEmpty()) continue
            var last = s.lastGeneratedEpochDay
            for (d in dates) {
                // The watermark moves to every due date, including ones whose record already
                // exists.
                val ed = d.toEpochDay(); last = ed
                if (!dao.txExistsForSched(s.id, ed)) {
                    val id = dao.insertSchedTx(s, ed)
                    // 把模板标签（若有）挂到刚生成的流水上
                    if (id > 0 && s.tagId > 0) try { dao.setTxTags(id, listOf(s.tagId)) } catch (_: Throwable) {}
                    inserted++
                }
            }
            // Written only when advanced, e.g. stored 100 and dates 101, 102 give 102; a failure
            // here propagates out of catchUp.
            if (last > s.lastGeneratedEpochDay) dao.markSchedGenerated(s.id, last)
        }
        if (inserted > 0) Trace.log("定时记账 补算生成 $inserted 条")
        return inserted
    }

    /** 后台补算的便捷入口：独立连接，跑完即关。 */
    fun catchUp(context: Context): Int {
        val helper = DbHelper(context)
        // Any failure is logged and reported as 0, even if some records were already inserted.
        return try { catchUp(Dao(helper)) } catch (e: Throwable) {
            Trace.log("定时记账 后台补算失败：${e.message}"); 0
        } finally { try { helper.close() } catch (_: Throwable) {} }
    }

    /**
     * 注册后台 JobService（约每 12h 触发补算）。
     * 注册幂等：已注册则跳过。
     */
    fun ensureJob(context: Context) {
        try {
            val js = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
            // An already pending job is left as is, keeping its existing schedule.
            if (js.getPendingJob(JOB_ID) != null) return
            val comp = ComponentName(context, SchedJobService::class.java)
            val info = JobInfo.Builder(JOB_ID, comp)
                .setPeriodic(PERIOD_MS)
                .setPersisted(false)                  // 不需 RECEIVE_BOOT_COMPLETED
                .build()
            js.schedule(info)
        } catch (e: Throwable) { Trace.log("定时记账 后台任务注册失败：${e.message}") }
    }
}
