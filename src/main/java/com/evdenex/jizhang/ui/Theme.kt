/*
 * Builds the app theme from a skin, a dark flag and a background pattern. The dark flag picks one
 * of two base palettes, and the skin's accent (plus its top background color in light mode) is
 * copied over it. That palette then feeds a Material 3 color scheme. The palette, skin and pattern
 * are published through composition locals around MaterialTheme, so content can read both the
 * custom colors and the Material scheme.
 */
package com.evdenex.jizhang.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** 强调色预设：light（浅色）/ dark（深色）。 */
val Accents = listOf(
    Accent("indigo", "靛蓝", Color(0xFF1677FF), Color(0xFF4C9BFF)),
    Accent("green", "绿", Color(0xFF07C160), Color(0xFF22C55E)),
    Accent("red", "红", Color(0xFFE5484D), Color(0xFFFF6B6E)),
    Accent("purple", "紫", Color(0xFF7C5CF6), Color(0xFF9B82FF)),
    Accent("oak", "橡木", Color(0xFF8B6B4A), Color(0xFFB08A62)),
)

private val lightJz = JzColors(
    bg = Color(0xFFF4F5F7), card = Color(0xFFFFFFFF),
    textPrimary = Color(0xFF14161B), textSecondary = Color(0xFF8A919E), divider = Color(0xFFE4E8EE),
    expense = Color(0xFFE5484D), income = Color(0xFF07C160), accent = Color(0xFF1677FF), isDark = false,
)
private val darkJz = JzColors(
    bg = Color(0xFF0F1115), card = Color(0xFF191C22),
    textPrimary = Color(0xFFE8EAED), textSecondary = Color(0xFF79808C), divider = Color(0xFF2E333C),
    expense = Color(0xFFFF6B6E), income = Color(0xFF22C55E), accent = Color(0xFF4C9BFF), isDark = true,
)
/**
 * Static default: any read outside JzTheme gets the plain light palette, with no skin overrides.
 */
val LocalJz: ProvidableCompositionLocal<JzColors> = staticCompositionLocalOf { lightJz }

@Composable
fun JzTheme(
    skin: Skin,
    dark: Boolean,
    pattern: SkinPattern = SkinPattern.GLOW,
    content: @Composable () -> Unit,
) {
    // Dark mode keeps the dark background and changes only the accent. Light mode also takes its
    // background from skin.bgTop.
    val jz = if (dark) {
        darkJz.copy(accent = skin.accentDark)
    } else {
        lightJz.copy(bg = skin.bgTop, accent = skin.accent)
    }
    // The outline colors are fixed for each mode and do not follow the skin.
    val scheme: ColorScheme = if (dark) {
        darkColorScheme(
            primary = jz.accent, onPrimary = Color.White,
            background = jz.bg, onBackground = jz.textPrimary,
            surface = jz.card, onSurface = jz.textPrimary,
            surfaceVariant = jz.fieldBg, onSurfaceVariant = jz.textSecondary,
            error = jz.expense,
            outline = Color(0xFF3C424C), outlineVariant = Color(0xFF2E333C),
        )
    } else {
        lightColorScheme(
            primary = jz.accent, onPrimary = Color.White,
            background = jz.bg, onBackground = jz.textPrimary,
            surface = jz.card, onSurface = jz.textPrimary,
            surfaceVariant = jz.fieldBg, onSurfaceVariant = jz.textSecondary,
            error = jz.expense,
            outline = Color(0xFFD5DAE2), outlineVariant = Color(0xFFE4E8EE),
        )
    }
    // The locals are provided outside MaterialTheme, so everything in content sees the same
    // palette that built the scheme.
    CompositionLocalProvider(LocalJz provides jz, LocalSkin provides skin, LocalPattern provides pattern) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
