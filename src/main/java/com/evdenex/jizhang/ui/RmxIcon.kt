/*
 * Renders a Remix font glyph as a one-character Text and sizes it in Dp instead of as scalable
 * text. RemixFont is built once at top level and shared by every call. The caller passes a code
 * point, usually a Remix constant, with a size and a color.
 */
package com.evdenex.jizhang.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.R

/** Remix 图标字体。 */
val RemixFont = FontFamily(Font(R.font.remixicon))

/** 用 Remix 图标字体渲染一个图标。 */
@Composable
fun RmxIcon(code: Int, size: Dp, color: Color, modifier: Modifier = Modifier) {
    val density = LocalDensity.current
    // Dp.toSp divides by the font scale, so the glyph keeps the requested Dp size even when the
    // user enlarges system text.
    val sizeSp = with(density) { size.toSp() }
    // softWrap off and maxLines 1 keep the single glyph on one line. includeFontPadding false
    // drops the extra font padding above and below, so the box fits the line height that is set.
    Text(
        text = code.toChar().toString(),
        fontFamily = RemixFont,
        fontSize = sizeSp,
        color = color,
        textAlign = TextAlign.Center,
        // 行高取字号的 1.05 倍
        lineHeight = (sizeSp.value * 1.05f).sp,
        softWrap = false,
        maxLines = 1,
        modifier = modifier,
        style = TextStyle(
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        ),
    )
}
