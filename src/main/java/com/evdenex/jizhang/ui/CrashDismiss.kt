package com.evdenex.jizhang.ui

import android.app.Application
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.crash.CrashGuard

/**
 * A null appCtx, or no crash text, skips marking the crash as seen.
 */
class CrashDismiss(private val appCtx: Application?, private val report: String?, private val crashText: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        if (appCtx != null && report != null) {
            CrashGuard.markSeen(appCtx, report)
        }
        // Cleared even when appCtx is null, so the crash text always goes away.
        crashText.value = null
    }
}
