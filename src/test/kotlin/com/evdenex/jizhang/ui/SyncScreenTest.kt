/*
 * Drives the sync settings screen end to end against a WebDAV server that a shell script starts
 * once before any test runs. The test types the URL, user, password and passphrase into the
 * screen's text fields and checks that a fresh AppStore reads them back. It then presses the
 * connection-test and sync buttons, waits for each result text, and confirms the upload by
 * downloading the file directly with WebDavClient. Last, it replaces the password and expects a
 * 401 message, so the steps must run in this order.
 */
package com.evdenex.jizhang.ui

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.WebDavClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/** 同步 page against the local WebDAV server (build-support/webdav.sh). */
@RunWith(RobolectricTestRunner::class)
class SyncScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() {
            // waitFor blocks until the script returns, and any exit code other than 0 fails the
            // whole class before a test starts.
            assertEquals(0, ProcessBuilder("bash", "build-support/webdav.sh").inheritIO().start().waitFor())
        }
    }

    @get:Rule val rule = createComposeRule()
    private val store = AppStore(ApplicationProvider.getApplicationContext<Application>())
    /**
     * A random UUID file name keeps this run's upload apart from any object written by earlier
     * runs.
     */
    private val url = "http://127.0.0.1:18473/dav/${UUID.randomUUID()}.enc"

    /**
     * Polls the semantics tree for up to 10 seconds until a node contains the text as a substring;
     * waitUntil throws on timeout, which fails the test.
     */
    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun fieldsAreSavedTestAnswersSyncUploadsAndAWrongPasswordGets401() {
        rule.setContent { JzTheme(skin = store.skin, dark = false) { SyncScreen(store) {} } }
        // onNode requires exactly one toggleable node; zero or several matches fail here.
        rule.onNode(isToggleable()).performClick()
        val fields = rule.onAllNodes(hasSetTextAction())
        // Fields are filled by index, so their order in the tree must be URL, user, password,
        // passphrase; performScrollTo brings each into view before typing.
        listOf(url, "jz", "jz-pass", "同步口令").forEachIndexed { i, v -> fields[i].performScrollTo().performTextInput(v) }
        // A second AppStore on the same context reads the values back, so the screen must have
        // stored them and not only kept them in its own state.
        assertEquals(listOf(url, "jz", "jz-pass", "同步口令"), AppStore(ApplicationProvider.getApplicationContext()).let {
            listOf(it.syncUrl, it.syncUser, it.syncPassword, it.syncPassphrase) })

        rule.onNodeWithText("测试连接").performScrollTo().performClick()
        waitForText("连接成功")
        rule.onNodeWithText("立即同步").performScrollTo().performClick()
        waitForText("同步完成")
        // The time written to store.syncLastAt by the sync must appear on screen formatted as
        // month-day hour:minute.
        rule.onNodeWithText(SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(store.syncLastAt))).performScrollTo().assertExists()
        // getOrThrow rethrows any failure held in the Result, so this fails unless the sync really
        // put the file on the server.
        assertNotNull(WebDavClient(url, "jz", "jz-pass").download().getOrThrow())

        // Index 2 is the password field; a wrong value there should make the server answer the
        // connection test with 401.
        fields[2].performScrollTo().performTextReplacement("wrong")
        rule.onNodeWithText("测试连接").performScrollTo().performClick()
        waitForText("服务器返回 401")
    }
}
