/*
 * Runs the scheduled-entry catch-up synchronously whenever JobScheduler starts this job, logs how
 * many entries it created, then finishes without asking for a retry.
 */
package com.evdenex.jizhang

import android.app.job.JobParameters
import android.app.job.JobService
import com.evdenex.jizhang.crash.Trace
import com.evdenex.jizhang.data.SchedEngine

/**
 * 定时记账的后台兜底（JobScheduler）：由系统拉起时调 catchUp 补记漏掉的定时条目。
 */
class SchedJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        runCatching {
            val n = SchedEngine.catchUp(applicationContext)
            if (n > 0) Trace.log("定时记账 后台任务生成 $n 条")
        }
        jobFinished(params, false)
        return false // 同步做完，无后续工作
    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true
}
