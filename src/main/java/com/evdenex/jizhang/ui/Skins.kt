/*
 * Holds the built-in skin presets plus the lookups and color math that Skin uses. skinOf and
 * patternOf match by key and fall back to the first preset and GLOW, so unknown stored keys still
 * resolve. skinKeyOfLegacyAccent maps old accent keys onto preset keys the same way, defaulting to
 * indigo. heroPaletteOf picks the base or darkened gradient pair together with its text color. mix
 * and relativeLuma drive Skin.onHero: the midpoint of the two hero colors is checked against 0.35
 * luminance to choose HERO_DARK or white text.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.graphics.Color

/** 全部图案（按枚举顺序） */
val Patterns: List<SkinPattern> = SkinPattern.entries.toList()

/** 反差深字色（浅基色 hero 上用） */
val HERO_DARK = Color(0xFF201C19)

// ── 内置预设（10）─────
val Skins: List<Skin> = listOf(
    Skin("indigo", "靛蓝",
        accent = Color(0xFF1677FF), accentDark = Color(0xFF4C9BFF),
        heroTop = Color(0xFF5CA6FF), heroBottom = Color(0xFF1677FF),
        bgTop = Color(0xFFF1F6FF),
        defaultPattern = SkinPattern.GLOW,
    ),
    Skin("lake", "湖蓝",
        accent = Color(0xFF3E9BD1), accentDark = Color(0xFF8FD0F2),
        heroTop = Color(0xFFA9D9F1), heroBottom = Color(0xFF7CC1E9),
        bgTop = Color(0xFFF1F8FC),
        defaultPattern = SkinPattern.WAVE,
    ),
    Skin("pine", "青瓷",
        accent = Color(0xFF2E9A93), accentDark = Color(0xFF7FD6CC),
        heroTop = Color(0xFFA9E6DF), heroBottom = Color(0xFF7FD6CC),
        bgTop = Color(0xFFF0FAF8),
        defaultPattern = SkinPattern.DOTS,
    ),
    Skin("rattan", "琥珀",
        accent = Color(0xFFE08A33), accentDark = Color(0xFFF8C08A),
        heroTop = Color(0xFFFCD3A4), heroBottom = Color(0xFFF8B674),
        bgTop = Color(0xFFFDF6EC),
        defaultPattern = SkinPattern.ARCS,
    ),
    Skin("cinnabar", "朱砂",
        accent = Color(0xFFD9573B), accentDark = Color(0xFFF7A08C),
        heroTop = Color(0xFFF7A896), heroBottom = Color(0xFFF08268),
        bgTop = Color(0xFFFDF2EF),
        defaultPattern = SkinPattern.RINGS,
    ),
    Skin("lotus", "藕荷",
        accent = Color(0xFFB473AC), accentDark = Color(0xFFE6BEE0),
        heroTop = Color(0xFFEFC8E8), heroBottom = Color(0xFFDFA9D4),
        bgTop = Color(0xFFFCF4FA),
        defaultPattern = SkinPattern.STRIPES,
    ),
    Skin("ochre", "紫绶",
        accent = Color(0xFF6F6AD0), accentDark = Color(0xFFC2BEF5),
        heroTop = Color(0xFFC9C6F4), heroBottom = Color(0xFFABA7EA),
        bgTop = Color(0xFFF5F4FE),
        defaultPattern = SkinPattern.RINGS,
    ),
    Skin("night", "明黄",
        accent = Color(0xFFD9A112), accentDark = Color(0xFFF7D671),
        heroTop = Color(0xFFFBDF85), heroBottom = Color(0xFFF7CD4F),
        bgTop = Color(0xFFFDF9EA),
        defaultPattern = SkinPattern.DOTS,
    ),
    Skin("moon", "青灰",
        accent = Color(0xFF8A97B4), accentDark = Color(0xFFC3CCDD),
        heroTop = Color(0xFFDCE2EC), heroBottom = Color(0xFFC3CCDD),
        bgTop = Color(0xFFF6F8FB),
        defaultPattern = SkinPattern.GLOW,
    ),
    Skin("cherry", "绯樱",
        accent = Color(0xFFE07A82), accentDark = Color(0xFFF7B6B6),
        heroTop = Color(0xFFFBC6C6), heroBottom = Color(0xFFF5A3A3),
        bgTop = Color(0xFFFDF4F5),
        defaultPattern = SkinPattern.DOTS,
    ),
)

/** 图案查找（未知回退 GLOW） */
fun patternOf(key: String): SkinPattern = SkinPattern.entries.find { it.key == key } ?: SkinPattern.GLOW

/** 当前皮肤渐变三元组（按 dark 选基/暗两档）→ HeroPalette */
fun heroPaletteOf(skin: Skin, dark: Boolean): HeroPalette =
    if (dark) HeroPalette(skin.darkHeroTop, skin.darkHeroBottom, skin.onHeroDark)
    else HeroPalette(skin.heroTop, skin.heroBottom, skin.onHero)

/** 默认皮肤 key */
const val DEFAULT_SKIN_KEY = "indigo"

/** 默认图案 key */
const val DEFAULT_PATTERN_KEY = "glow"

/** key 查找（未知回退首项靛蓝） */
fun skinOf(key: String): Skin = Skins.find { it.key == key } ?: Skins[0]

/** 旧 accentKey → 实色预设 key */
fun skinKeyOfLegacyAccent(accentKey: String): String = when (accentKey) {
    "purple" -> "lotus"; "oak" -> "ochre"; "red" -> "cinnabar"; "green" -> "pine"
    else -> "indigo"
}

/** sRGB 分量线性化 */
private fun lin(c: Float) = if (c <= 0.03928f) c / 12.92f else Math.pow(((c + 0.055f) / 1.055f).toDouble(), 2.4).toFloat()

/** WCAG 相对亮度（sRGB 线性化 加权和） */
fun Color.relativeLuma(): Float {
    // Each channel from 0 to 1 is first linearized by lin. Values at or below 0.03928 are divided
    // by 12.92, and larger ones become ((c + 0.055) / 1.055) raised to 2.4. The results are then
    // weighted, with green counting most, and alpha is ignored. Worked example: grey with every
    // channel at 0.5 linearizes to about 0.214. That is below the 0.35 threshold, so a hero of
    // that grey gets white text. White gives 1 and black gives 0.
    return 0.2126f * lin(red) + 0.7152f * lin(green) + 0.0722f * lin(blue)
}

/** 线性混色 a→b（t=0→a, t=1→b；分量独立插值，alpha 同步） */
fun mix(a: Color, b: Color, t: Float): Color = Color(
    red = a.red + (b.red - a.red) * t,
    green = a.green + (b.green - a.green) * t,
    blue = a.blue + (b.blue - a.blue) * t,
    alpha = a.alpha + (b.alpha - a.alpha) * t,
)
