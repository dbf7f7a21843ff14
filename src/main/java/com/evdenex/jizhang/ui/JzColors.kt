package com.evdenex.jizhang.ui

import androidx.compose.ui.graphics.Color

/**
 * Active theme colors.
 */
data class JzColors(
    val bg: Color,
    val card: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val divider: Color,
    val expense: Color,
    val income: Color,
    val accent: Color,
    val isDark: Boolean
) {
    /** Translucent accent. */
    val accentSoft: Color
        get() = accent.copy(alpha = if (isDark) 0.20f else 0.10f)

    /** Faint hint text, lighter than [textSecondary]. */
    val textTertiary: Color
        get() = textSecondary.copy(alpha = 0.7f)

    /** Text and icons on an [accent] background. */
    val onAccent: Color
        get() = Color.White

    /**
     * Background for input fields.
     */
    val fieldBg: Color
        get() = if (isDark) Color(0xFF23262E) else Color(0xFFF1F3F6)

    /**
     * Background for the keyboard tray (whole panel). Darker than [keyBg]
     * in both themes.
     */
    val keyboardBg: Color
        get() = if (isDark) Color(0xFF0B0D11) else Color(0xFFEDEFF3)

    /**
     * Background for each individual key in the keyboard tray. Lighter than
     * [keyboardBg] in both themes.
     */
    val keyBg: Color
        get() = if (isDark) Color(0xFF1D2129) else Color(0xFFFFFFFF)
}
