/*
 * Invoked as a no-argument function, it pushes the theme's dark flag onto the hosting window's
 * status and navigation bar icons.
 */
package com.evdenex.jizhang.ui

import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat

// 状态栏/导航栏图标颜色随主题切换：亮色开启"浅色状态栏"（黑图标），深色关闭（白图标）。
internal class ApplyBarAppearance(private val view: View, private val jz: JzColors) : () -> Unit {
    override fun invoke() {
        // Quietly returns when the context is not a ComponentActivity.
        val window = (view.context as? ComponentActivity)?.window ?: return
        val ctrl = WindowCompat.getInsetsController(window, view)
        ctrl.isAppearanceLightStatusBars = !jz.isDark
        ctrl.isAppearanceLightNavigationBars = !jz.isDark
    }
}
