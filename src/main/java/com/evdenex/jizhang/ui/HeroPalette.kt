/*
 * Holds the hero area's gradient colors and derives translucent variants of its text color.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.graphics.Color

/**
 * Hero 区专用的渐变色板。Hero 用 top→bottom 渐变背景，onHero 为其上的文字色。
 */
data class HeroPalette(
    val top: Color,
    val bottom: Color,
    val onHero: Color,
) {
    val onHeroSoft: Color get() = onHero.copy(alpha = 0.8f)
    /**
     * Faint tint of the text color for chip backgrounds.
     */
    val onHeroChip: Color get() = onHero.copy(alpha = 0.14f)
}
