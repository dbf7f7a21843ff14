/*
 * Shared Compose building blocks for the app's screens: switch colours, tap handling, auto-sizing
 * text, cards, headers, icon buttons, segment selectors, category icons, chips and empty-state
 * hints. Most of them read the palette from LocalJz.current and choose hard-coded shades by
 * isDark. AutoShrinkText is the only one with real logic: it measures the text at falling font
 * sizes through the private fitsAt helper before it composes a Text. Both segment selectors hold
 * no state of their own. They take the selected index from the caller and report taps through
 * onSelect, using noRippleClickable for the taps.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 开关组件配色：打开时轨道为主色，关闭时轨道为灰色。 */
@Composable
fun jzSwitchColors(): SwitchColors {
    // The same offTrack shade is used for both the unchecked track and its border, so an unchecked
    // switch shows no separate outline.
    val colors = LocalJz.current
    val offTrack = if (colors.isDark) Color(0xFF39404C) else Color(0xFFE3E6EB)
    return SwitchDefaults.colors(
        checkedThumbColor = Color.White,
        checkedTrackColor = colors.accent,
        checkedBorderColor = colors.accent,
        uncheckedThumbColor = if (colors.isDark) Color(0xFF9AA1AC) else Color.White,
        uncheckedTrackColor = offTrack,
        uncheckedBorderColor = offTrack,
    )
}

/** 无波纹点击（替代 material ripple）。 */
@Composable
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier {
    // remember keeps one interaction source across recompositions. With indication = null the tap
    // still fires, but no press effect is drawn.
    val interaction = remember { MutableInteractionSource() }
    return this.clickable(
        interactionSource = interaction,
        indication = null,
        onClick = onClick,
    )
}

/**
 * 铺满剩余空间的空点击区：点击无波纹，吞掉落在空白处的点击。
 */
@Composable
fun TapSink() {
    // The no-op onClick still makes the whole area clickable, so taps landing on blank space are
    // consumed here instead of reaching anything drawn beneath it.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = {},
            ),
    )
}

/**
 * 按可用宽度逐级缩小字号（每次 1sp），直到文本能在 maxLines 内完整放下或到达 minSize。
 */
@Composable
fun AutoShrinkText(
    text: String,
    baseSize: TextUnit,
    minSize: TextUnit,
    color: Color,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight = FontWeight.Normal,
    letterSpacing: TextUnit = 0.sp,
    textAlign: TextAlign = TextAlign.End,
    maxLines: Int = 2,
) {
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // This is the screen width in pixels. It is used only when the parent gives an unbounded
    // width, as in a horizontally scrolling row, where maxWidth could not be measured against.
    val fallbackWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }
    BoxWithConstraints(modifier = modifier) {
        val widthPx = if (constraints.hasBoundedWidth) {
            constraints.maxWidth.toFloat()
        } else {
            fallbackWidthPx
        }
        // Empty text skips the search and renders at minSize directly.
        var fontSize = minSize.value
        if (text.isNotEmpty()) {
            fontSize = baseSize.value
            // The search steps down 1sp at a time from baseSize. For example, with baseSize 28sp
            // and minSize 16sp, text that first fits at 22sp is measured at 28, 27 … 22 and
            // rendered at 22sp. When baseSize and minSize differ by a whole number, text that
            // never fits ends at exactly minSize.
            while (fontSize > minSize.value &&
                !text.fitsAt(fontWeight, letterSpacing, widthPx, maxLines, textMeasurer, fontSize.sp)
            ) {
                // Each step re-measures the whole string, so the work grows with the gap between
                // baseSize and minSize.
                fontSize -= 1f
            }
        }
        // The softWrap and maxLines settings here match the ones fitsAt measured with, so the
        // chosen size fits under the same wrapping rules. Ellipsis trims text that still overflows
        // at the smallest size.
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = color,
            fontSize = fontSize.sp,
            fontWeight = fontWeight,
            letterSpacing = letterSpacing,
            textAlign = textAlign,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            softWrap = maxLines > 1,
        )
    }
}

/**
 * Measures the string with the same weight, letter spacing and line limit as the final Text. The
 * width is truncated to whole pixels and held at 1 or more, so the constraint is never zero or
 * negative.
 */
private fun String.fitsAt(
    fontWeight: FontWeight,
    letterSpacing: TextUnit,
    widthPx: Float,
    maxLines: Int,
    textMeasurer: TextMeasurer,
    fontSize: TextUnit,
): Boolean {
    val result = textMeasurer.measure(
        text = AnnotatedString(this),
        style = TextStyle(
            fontSize = fontSize,
            fontWeight = fontWeight,
            letterSpacing = letterSpacing,
        ),
        softWrap = maxLines > 1,
        maxLines = maxLines,
        constraints = Constraints(maxWidth = widthPx.toInt().coerceAtLeast(1)),
    )
    // hasVisualOverflow is set when the laid-out text is wider than the constraint or needs more
    // lines than maxLines, so false means the text fits completely.
    return !result.hasVisualOverflow
}

/**
 * Rounded container whose fill defaults to the theme card colour. The clip comes before background
 * so the fill follows the rounded corners rather than the square bounds.
 */
@Composable
fun JzCard(
    modifier: Modifier = Modifier,
    radius: Dp = 20.dp,
    color: Color = LocalJz.current.card,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(radius))
            .background(color),
    ) { content() }
}

/**
 * Page header with an optional back button, a title with an optional subtitle, and an optional
 * trailing slot. With a back button, the start padding shrinks from 22dp to 12dp because the
 * button's own transparent 40dp box already adds visual space.
 */
@Composable
fun ScreenHeader(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val jz = LocalJz.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = if (onBack != null) 12.dp else 22.dp, top = 10.dp, end = 16.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            RoundIconBtn(
                iconCode = Remix.ARROW_LEFT_S_LINE,
                onClick = onBack,
                tint = jz.textPrimary,
                bg = Color.Transparent,
                size = 40.dp,
            )
            Spacer(Modifier.width(6.dp))
        }
        // The weighted column takes all width left over, which pushes the trailing content to the
        // end edge.
        Column(Modifier.weight(1f)) {
            Text(
                text = title,
                color = jz.textPrimary,
                fontSize = 27.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = (-0.7).sp,
            )
            if (subtitle != null) {
                Spacer(Modifier.height(5.dp))
                Text(
                    text = subtitle,
                    color = jz.textSecondary,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        trailing?.invoke()
    }
}

/** 圆形图标按钮，图标大小为按钮的 52%。 */
@Composable
fun RoundIconBtn(
    iconCode: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = LocalJz.current.textSecondary,
    bg: Color = LocalJz.current.card,
    size: Dp = 40.dp,
) {
    // RoundedCornerShape(50) rounds each corner by 50 percent, so the square box becomes a circle.
    // The clip comes before clickable, so the tap ripple stays inside the circle.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(50))
            .background(bg)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // At the default 40dp, the icon is drawn at 20.8dp.
        RmxIcon(iconCode, size * 0.52f, tint)
    }
}

/**
 * 胶囊式分段选择器。
 */
@Composable
fun SegmentedPill(
    labels: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    accentFill: Boolean = false,
) {
    // Each label gets a weight-1 cell, so cells split the width evenly. A selected index outside
    // the list highlights no cell. With accentFill, the selected cell is filled with the accent
    // colour and its text is white. Otherwise it gets the card colour with primary text.
    val jz = LocalJz.current
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(jz.fieldBg)
            .padding(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        labels.forEachIndexed { idx, label ->
            val sel = idx == selected
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(11.dp))
                    .background(
                        if (sel) {
                            if (accentFill) jz.accent else jz.card
                        } else {
                            Color.Transparent
                        },
                    )
                    .noRippleClickable { onSelect(idx) }
                    .padding(vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (sel) {
                        if (accentFill) Color.White else jz.textPrimary
                    } else {
                        jz.textSecondary
                    },
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

// ─── 分类色块 ───────────────────────────────────────────────────────────────

@Composable
fun CatCircle(
    iconKey: String,
    modifier: Modifier = Modifier,
    size: Dp = 42.dp,
    selected: Boolean = false,
    circle: Boolean = false,
    bgEnabled: Boolean = true,
) {
    // The selected state overrides the light and dark shades, giving an accent background with a
    // white icon.
    val jz = LocalJz.current
    val bg = if (selected) jz.accent else if (jz.isDark) Color(0xFF2A2F38) else Color(0xFFF1F2F4)
    val tint = if (selected) Color.White else if (jz.isDark) Color(0xFFD8DCE2) else Color(0xFF454C59)
    // The rounded-square corner radius is one third of the size, so the default 42dp gives about
    // 13.9dp.
    val shape = if (circle) CircleShape else RoundedCornerShape((size.value * 0.33f).dp)
    if (bgEnabled) {
        Box(
            modifier = modifier
                .size(size)
                .clip(shape)
                .background(bg),
            contentAlignment = Alignment.Center,
        ) {
            RmxIcon(catIconCode(iconKey), size * 0.5f, tint)
        }
    } else {
        Box(
            modifier = modifier.size(size),
            contentAlignment = Alignment.Center,
        ) {
            RmxIcon(catIconCode(iconKey), size * 0.9f, tint)
        }
    }
}

@Composable
fun SegmentTabs(
    labels: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val jz = LocalJz.current
    // Unlike SegmentedPill, this selector always fills the width and marks the selected tab with
    // accent-coloured text and a 3dp shadow.
    val trackBg = if (jz.isDark) Color(0xFF1B1F26) else Color(0xFFEDEFF3)
    val selBg = if (jz.isDark) Color(0xFF2A2F38) else Color.White
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(trackBg)
            .padding(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        labels.forEachIndexed { idx, label ->
            val sel = idx == selected
            Box(
                modifier = Modifier
                    .weight(1f)
                    .shadow(if (sel) 3.dp else 0.dp, RoundedCornerShape(11.dp))
                    .clip(RoundedCornerShape(11.dp))
                    .background(if (sel) selBg else Color.Transparent)
                    .noRippleClickable { onSelect(idx) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (sel) jz.accent else jz.textSecondary,
                    fontSize = 14.sp,
                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * Section label row. The trailing text is pushed to the far end by a weighted spacer. Without a
 * trailing text, the title stays at the start and nothing else is added.
 */
@Composable
fun SectionTitle(
    title: String,
    trailing: String? = null,
    modifier: Modifier = Modifier,
) {
    val jz = LocalJz.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = jz.textPrimary,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Bold,
        )
        if (trailing != null) {
            Spacer(Modifier.weight(1f))
            Text(text = trailing, color = jz.textSecondary, fontSize = 12.5.sp)
        }
    }
}

@Composable
fun PeriodChip(label: String, onClick: () -> Unit) {
    val jz = LocalJz.current
    // Unlike the selectors, this chip uses plain clickable with the default click indication. The
    // whole pill, label and arrow together, is the tap target.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (jz.isDark) Color(0xFF232C48) else Color(0xFFEEF2FE))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, color = jz.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(2.dp))
        RmxIcon(Remix.ARROW_DOWN_S_LINE, 15.dp, jz.accent)
    }
}

@Composable
fun EmptyHint(text: String, modifier: Modifier = Modifier) {
    val jz = LocalJz.current
    // The 34dp vertical padding gives the hint its height, and it is centred horizontally across
    // the full width.
    Box(
        modifier = modifier.fillMaxWidth().padding(vertical = 34.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = jz.textSecondary, fontSize = 13.sp)
    }
}
