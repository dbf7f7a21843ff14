/*
 * Checks the crash-report round trip on the app's files directory. A Trace breadcrumb and a
 * written exception both land in crash_last.txt, and pendingReport returns that text until
 * markSeen is given that same text. A later crash then makes a report pending again.
 */
package com.evdenex.jizhang.crash

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashGuardTest {
    @Test fun crashIsSavedAndShownOnceUntilTheNextOne() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Logged before the crash, so the report must carry recent steps as well as the stack
        // trace.
        Trace.log("打开记一笔")
        CrashGuard.writeCrash(app, Thread.currentThread(), IllegalStateException("账本坏了"))
        val text = File(app.filesDir, "crash_last.txt").readText()
        assertTrue(text, text.contains("java.lang.IllegalStateException: 账本坏了") && text.contains("打开记一笔"))
        assertEquals(text, CrashGuard.pendingReport(app))
        // markSeen is handed the report text itself, so the next, different report is still shown.
        CrashGuard.markSeen(app, text)
        assertNull(CrashGuard.pendingReport(app))
        CrashGuard.writeCrash(app, Thread.currentThread(), RuntimeException("又坏了"))
        assertTrue(CrashGuard.pendingReport(app)!!.contains("又坏了"))
    }
}
