package com.evdenex.jizhang

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The quick-add entry (shortcut / widget), on a cold start and through onNewIntent. ActivityScenario
 * can't close the activity once a sheet has opened, so the activities come from
 * Robolectric.buildActivity and the texts are read from the windows' semantics.
 */
@RunWith(RobolectricTestRunner::class)
class QuickAddTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Texts shown in every window of the app (the record sheet is a window of its own). */
    private fun shown(): List<String> {
        ShadowLooper.idleMainLooper()
        val wm = WindowManagerGlobal.getInstance()
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)
        fun roots(v: View): List<ViewRootForTest> = listOfNotNull(v as? ViewRootForTest) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        return wm.viewRootNames.mapNotNull { wm.getRootView(it) }.flatMap(::roots).flatMap { texts(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    @Test fun quickAddOpensTheRecordSheet() {
        Robolectric.buildActivity(MainActivity::class.java, AddEntry.intent(app)).setup().use {
            assertTrue("记一笔" in shown())
        }
        Robolectric.buildActivity(MainActivity::class.java).setup().use { ctl ->
            assertFalse("记一笔" in shown())
            ctl.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(AddEntry.URI)))
            assertTrue("记一笔" in shown())
        }
    }
}
