/*
 * Tests the update flow against an in-process HTTP server on a free loopback port that serves
 * files from stubs/update-server plus two synthetic responses. Each test sets the global
 * Updater.serverUrl to a path on that server before checking, so that URL is shared state that
 * must be set first. The tests cover a newer, same and unreachable version, a sha256-checked
 * download into filesDir/updates, back-key handling of the update sheet for normal and forced
 * updates, and the install and unknown-sources intents. The server is stopped after each test.
 */
package com.evdenex.jizhang.ui

import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.CheckResult
import com.evdenex.jizhang.data.Updater
import android.view.KeyEvent
import android.view.WindowManagerGlobal
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.evdenex.jizhang.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

/** Serves the stand-in update server's files (stubs/update-server) on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * Port 0 lets the system pick a free port, which base reads back; a backlog of 0 uses the
     * system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // force.json replaces every "false" in version.json with "true" to build the forced case;
        // any other path is read as a file from the stub directory.
        createContext("/") { ex ->
            // same.json: 0.2.3 is the installed 0.2.03 compared as numbers.
            val body = when (ex.requestURI.path) {
                "/same.json" -> """{"version":"0.2.3","sha256":"0","url":"x"}""".toByteArray()
                "/force.json" -> File("stubs/update-server/version.json").readText().replace("false", "true").toByteArray()
                else -> File("stubs/update-server", ex.requestURI.path).readBytes()
            }
            // The exact body length is sent as the content length before writing, and use closes
            // the response stream, ending the exchange.
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        // start runs inside apply, so the server is listening before base and the tests use its
        // port.
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val app = ApplicationProvider.getApplicationContext<Application>()
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * stop(0) shuts down without waiting for open exchanges, freeing the port after each test.
     */
    @After fun stop() = server.stop(0)

    @Test fun checkTellsNewerSameAndUnreachable() {
        Updater.serverUrl = "$base/version.json"
        // The cast fails the test unless the check reports Available.
        val info = (checkForUpdate() as CheckResult.Available).info
        assertEquals(listOf("0.2.04", "修复若干问题", false, "$base/jizhang-0.2.04.apk"), listOf(info.version, info.changelog, info.force, info.url))
        Updater.serverUrl = "$base/same.json"
        assertEquals(CheckResult.Latest, checkForUpdate())
        // Binding and then closing a socket yields a port with nothing listening, so the check
        // must return Failed instead of throwing.
        val closed = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        Updater.serverUrl = "http://127.0.0.1:$closed/version.json"
        assertTrue(checkForUpdate() is CheckResult.Failed)
    }

    @Test fun downloadIsCheckedBySha256() {
        Updater.serverUrl = "$base/version.json"
        val info = (checkForUpdate() as CheckResult.Available).info
        val progress = mutableListOf<Int>()
        // The callback collects progress values; the last one must be 100, and the file must land
        // in filesDir/updates.
        val f = Updater.download(app, info) { progress += it }
        assertEquals(File(app.filesDir, "updates"), f.parentFile)
        assertEquals(100, progress.last())
        assertTrue(Updater.verifyApk(f, info))
        // Changing only the expected hash must make verification fail, so the file's digest is
        // compared with info.sha256.
        assertFalse(Updater.verifyApk(f, info.copy(sha256 = "0".repeat(64))))
    }

    /** A back key sent to the sheet's own window closes the update sheet, unless the update is forced. */
    @Test fun backKeyOnTheSheetWindowLeavesAForcedUpdate() {
        // Launches MainActivity, waits up to 5 s for the update button, sends a back key down/up
        // pair to the newest root view and returns the button position before and after.
        fun startAndPressBack(json: String): Pair<Offset, Offset?> {
            Updater.serverUrl = "$base/$json"
            ActivityScenario.launch(MainActivity::class.java)
            rule.waitUntil(5_000) { rule.onAllNodesWithText("立即更新").fetchSemanticsNodes().isNotEmpty() }
            // singleOrNull gives null once the button is gone, which is how a closed sheet shows
            // up.
            fun at() = rule.onAllNodesWithText("立即更新").fetchSemanticsNodes().singleOrNull()?.positionInRoot
            val before = at()!!
            val wm = WindowManagerGlobal.getInstance()
            // The last registered root view is taken as the sheet's window, so the key goes to the
            // sheet and not to the activity.
            val sheet = wm.getRootView(wm.viewRootNames.last())
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { sheet.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
            rule.waitForIdle()
            return before to at()
        }
        // A normal update sheet closes, so the button is gone afterwards.
        assertNull(startAndPressBack("version.json").second)
        // A forced sheet stays open with its button in the same place.
        startAndPressBack("force.json").let { (before, after) -> assertEquals(before, after) }
    }

    @Test fun installAndUnknownSourcesIntents() {
        // A one-byte file is enough, because only the started intent is checked.
        val f = File(app.filesDir, "updates/a.apk").apply { parentFile!!.mkdirs(); writeText("x") }
        Updater.install(app, f)
        val i = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        // The APK is passed as a content URI on the fileprovider authority rather than a file
        // path.
        assertEquals("content://com.evdenex.jizhang.fileprovider/updates/a.apk", i.dataString)
        assertEquals("application/vnd.android.package-archive", i.type)
        // Without the read-grant flag, the installer could not open the content URI.
        assertTrue(i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        Updater.openInstallSettings(app)
        val s = shadowOf(app).nextStartedActivity
        // The settings intent targets this package's unknown-sources setting through a package:
        // URI.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, s.action)
        assertEquals("package:com.evdenex.jizhang", s.dataString)
    }
}
