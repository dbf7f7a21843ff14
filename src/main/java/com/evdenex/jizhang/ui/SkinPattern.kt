/*
 * Lists the pattern choices with their label and blurb. Each key is the lowercased constant name,
 * so renaming a constant changes its key.
 */
package com.evdenex.jizhang.ui

/** 皮肤图案。key 为小写枚举名、label 是中文名、desc 是简介。
 *  与皮肤（纯色层）正交，任意皮肤 × 任意图案可搭配。 */
enum class SkinPattern(val label: String, val desc: String) {
    GLOW("柔光", "两团柔光，最干净"),
    WAVE("波纹", "底部三道水波"),
    DOTS("点阵", "右上细密点阵"),
    RINGS("圆环", "同心细圆环"),
    ARCS("弧线", "大弧线拦底"),
    STRIPES("斜纹", "45° 细斜纹");

    val key: String get() = name.lowercase()
}
