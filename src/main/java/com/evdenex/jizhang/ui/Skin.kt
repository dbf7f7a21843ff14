package com.evdenex.jizhang.ui

import androidx.compose.ui.graphics.Color

/**
 * 皮肤预设：**实色渐变**，皮肤层≠图案层。
 * 按 key 查找，未命中回退默认。
 */
data class Skin(
    val key: String,
    val label: String,
    val accent: Color,        // 主强调色
    val accentDark: Color,    // 深一档 accent
    val heroTop: Color,       // hero 渐变顶部
    val heroBottom: Color,    // hero 渐变底部
    val bgTop: Color,         // 皮肤背景底色
    val defaultPattern: SkinPattern = SkinPattern.GLOW,
) {
    /** heroTop/heroBottom 中段亮度 → 反差字色：基色深 → 白字，基色浅 → 深字 */
    val onHero: Color get() = if (mix(heroTop, heroBottom, 0.5f).relativeLuma() > 0.35f) HERO_DARK else Color.White

    /** hero 辅助字色：onHero 的 80% 透明度 */
    val onHeroSoft: Color get() = onHero.copy(alpha = 0.8f)

    /** hero 上胶囊底色：onHero 的 14% 透明度 */
    val onHeroChip: Color get() = onHero.copy(alpha = 0.14f)

    /** 暗色档：heroTop 混黑 30%、heroBottom 混黑 42%，并按其中段亮度取反差字色 */
    val darkHeroTop: Color get() = mix(heroTop, Color.Black, 0.30f)
    /**
     * Bottom is darkened more than top (42% vs 30%), so the dark gradient stays lighter at the
     * top. A 1.0 channel becomes 0.70 at the top and 0.58 at the bottom.
     */
    val darkHeroBottom: Color get() = mix(heroBottom, Color.Black, 0.42f)
    /**
     * Recomputed from the darkened pair rather than reusing onHero, because darkening can move the
     * mid luma below 0.35 and flip the text color.
     */
    val onHeroDark: Color get() = if (mix(darkHeroTop, darkHeroBottom, 0.5f).relativeLuma() > 0.35f) HERO_DARK else Color.White
}
