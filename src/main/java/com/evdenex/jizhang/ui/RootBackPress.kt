/*
 * Back-press handler as a function object: off tab 0 it returns to a remembered tab, and on tab 0
 * it asks for a second press to exit.
 */
package com.evdenex.jizhang.ui

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class RootBackPress(private val ctx: Context, private val tab: MutableState<Int>, private val backToTab: MutableState<Int?>, private val lastBackAt: MutableState<Long>) : () -> Unit {
    override fun invoke() {
        if (tab.value != 0) {
            // A null backToTab means tab 0, and clearing it sends the next press to tab 0.
            tab.value = backToTab.value ?: 0; backToTab.value = null
        } else {
            // On the first tab, a second back press within two seconds closes the activity
            val now = System.currentTimeMillis()
            if (now - lastBackAt.value < 2000) (ctx as? Activity)?.finish()
            else { lastBackAt.value = now; Toast.makeText(ctx, "再按一次返回退出", Toast.LENGTH_SHORT).show() }
        }
    }
}
