package com.evdenex.jizhang

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The app's start on this machine (README: build-support/start.sh), not a test: launches
 * MainActivity through the real manifest and resources as a launcher does (or with the quick-add
 * intent when -Dapp.add=true) and saves what it shows to -Dapp.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test fun start() {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = if (System.getProperty("app.add") == "true") AddEntry.intent(ctx)
        else Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, MainActivity::class.java)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use { ctl ->
            repeat(20) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
            val view = ctl.get().window.decorView
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            // every window the app shows (sheets are windows of their own), bottom to top
            val wm = WindowManagerGlobal.getInstance()
            for (name in wm.viewRootNames) {
                val root = wm.getRootView(name) ?: continue
                val at = IntArray(2).also { root.getLocationOnScreen(it) }
                canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); root.draw(canvas); canvas.restore()
            }
            val out = File(System.getProperty("app.png") ?: "target/app.png")
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("app start: picture saved to ${out.absolutePath}")
        }
    }
}
