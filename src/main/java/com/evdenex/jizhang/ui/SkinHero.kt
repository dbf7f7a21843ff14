/*
 * Paints skin-colored backgrounds behind Compose content, with a procedural white texture drawn
 * over the gradient. The current skin and pattern come from two static composition locals, and the
 * dark flag comes from LocalJz. SkinHero and SkinMiniPreview turn heroPaletteOf's top and bottom
 * colors into a diagonal gradient, then call the shared drawPattern on top of it.
 * HeroPatternOverlay draws only the texture and recolors it. SkinWash fades the skin's hero colors
 * vertically and draws no texture.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// 皮肤渐变主色面：
//  - SkinHero：包裹正文，在自身区域内画皮肤渐变 + 按 pattern 画出的纹理（在正文之下）。
//  - SkinWash：只画一条自上而下淡出的皮肤色晕，不放内容。

// 当前皮肤，默认取皮肤列表的第一个。
val LocalSkin: ProvidableCompositionLocal<Skin> = staticCompositionLocalOf { Skins[0] }

// 当前纹理，默认 GLOW。
val LocalPattern: ProvidableCompositionLocal<SkinPattern> = staticCompositionLocalOf { SkinPattern.GLOW }

@Composable
fun heroPalette(): HeroPalette {
    // Resolves the same palette that SkinHero draws from the ambient skin, so matching colors are
    // only guaranteed when SkinHero gets no skinOverride.
    return heroPaletteOf(LocalSkin.current, LocalJz.current.isDark)
}

@Composable
fun SkinHero(modifier: Modifier = Modifier, skinOverride: Skin? = null, patternOverride: SkinPattern? = null, content: @Composable ColumnScope.() -> Unit) {
    // A null override falls back to the composition local, so passing nothing follows the ambient
    // skin and pattern.
    val s = skinOverride ?: LocalSkin.current
    val hp = heroPaletteOf(s, LocalJz.current.isDark)
    val pat = patternOverride ?: LocalPattern.current
    Column(
        modifier
            .fillMaxWidth()
            .drawWithCache {
                // The gradient runs corner to corner using the measured size. For a 300×200 box it
                // goes from (0,0) to (300,200), which makes it diagonal rather than vertical.
                val grad = Brush.linearGradient(listOf(hp.top, hp.bottom), start = Offset.Zero, end = Offset(size.width, size.height))
                // onDrawBehind keeps both layers under the Column's children. The rect is drawn
                // first so the pattern lands on top of the gradient.
                onDrawBehind {
                    drawRect(grad)
                    drawPattern(pat)
                }
            }
    ) { content() }
}

// 皮肤色晕：自上而下从 top 色淡到透明；height 控制高度，strength 控制浓度。
@Composable
fun SkinWash(modifier: Modifier = Modifier, height: Dp = 170.dp, strength: Float = 0.16f) {
    val s = LocalSkin.current
    val dark = LocalJz.current.isDark
    // 暗色模式取皮肤的暗色版渐变色。
    val top = if (dark) s.darkHeroTop else s.heroTop
    // These fields are read directly rather than through heroPaletteOf.
    val bot = if (dark) s.darkHeroBottom else s.heroBottom
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .drawWithCache {
                // With the default strength of 0.16, the top color sits at alpha 0.16, the bottom
                // color at 55% height has alpha 0.064, and the last row is transparent.
                val wash = Brush.verticalGradient(0f to top.copy(alpha = strength), 0.55f to bot.copy(alpha = strength * 0.4f), 1f to Color.Transparent)
                onDrawBehind { drawRect(wash) }
            }
    )
}

// 只画纹理（不画渐变），纹理着成 [color]：离屏层里用 SrcIn 把白色纹理换色，透明度不变。
@Composable
fun HeroPatternOverlay(pattern: SkinPattern, color: Color, modifier: Modifier = Modifier) {
    // The offscreen layer limits SrcIn to the pattern pixels in this layer. Without it, the color
    // rect would take its alpha from whatever was already drawn underneath.
    Box(
        modifier
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithCache { onDrawBehind { drawPattern(pattern); drawRect(color, blendMode = BlendMode.SrcIn) } }
    )
}

// 按 pattern 在当前区域内程序化画出白色半透明纹理。
private fun DrawScope.drawPattern(pattern: SkinPattern) {
    // Every coordinate is a fraction of the drawing size, so the texture scales with the area. The
    // glow radii follow the width only.
    val w = size.width; val h = size.height
    // 右上、左下各叠一团柔和白色辉光（所有纹理共用），其上再按 pattern 画纹理。
    drawCircle(
        Brush.radialGradient(listOf(Color.White.copy(alpha = 0.22f), Color.Transparent), center = Offset(w * 0.86f, h * 0.02f), radius = w * 0.55f),
        radius = w * 0.55f, center = Offset(w * 0.86f, h * 0.02f)
    )
    drawCircle(
        Brush.radialGradient(listOf(Color.White.copy(alpha = 0.12f), Color.Transparent), center = Offset(w * 0.08f, h * 0.96f), radius = w * 0.42f),
        radius = w * 0.42f, center = Offset(w * 0.08f, h * 0.96f)
    )
    // 纹理共用的两种线条色。
    val lineBright = Color.White.copy(alpha = 0.22f)   // 较亮
    val lineFaint = Color.White.copy(alpha = 0.12f)   // 较淡
    // Any pattern without a branch, such as GLOW, falls through to else and keeps just the two
    // glows.
    when (pattern) {
        SkinPattern.ARCS -> {
            // 弧线：三道上下错开的宽弧
            drawArc(lineBright, 200f, 140f, false, Offset(-w * 0.10f, h * 0.55f), Size(w * 1.25f, h * 0.95f), style = Stroke(1.6f))
            // Each ellipse box is shifted 0.05w right and 0.13h down from the previous one. Angles
            // from 200° to 340° pass through 270° (top), so each arc bows upward, and the 1.25w
            // box width lets the arcs run past both side edges.
            drawArc(lineFaint, 200f, 140f, false, Offset(-w * 0.05f, h * 0.68f), Size(w * 1.25f, h * 0.95f), style = Stroke(1.4f))
            drawArc(Color.White.copy(alpha = 0.09f), 200f, 140f, false, Offset(0f, h * 0.81f), Size(w * 1.25f, h * 0.95f), style = Stroke(1.3f))
        }
        SkinPattern.DOTS -> {
            // 点阵：铺在右半区，越往右下越淡
            val step = w / 12f
            var yy = h * 0.18f
            while (yy < h * 0.96f) {
                var xx = w * 0.42f
                // The row continues to 1.02w, so the last dot may sit just past the right edge.
                // Both axes use the same w/12 step.
                while (xx < w * 1.02f) {
                    // Alpha falls as the mean of the x and y fractions grows. At (0.42w, 0.18h) it
                    // is (1.2−0.30)×0.22 = 0.198, and near (w, 0.95h) it is about 0.0495. The loop
                    // bounds keep it above zero.
                    drawCircle(Color.White.copy(alpha = (1.2f - ((xx / w) + (yy / h)) / 2f) * 0.22f), radius = 1.7f, center = Offset(xx, yy))
                    xx += step
                }
                yy += step
            }
        }
        SkinPattern.WAVE -> {
            // 波浪：三条横向波纹线
            repeat(3) { i ->
                val y = h * (0.58f + i * 0.13f); val amp = h * 0.05f
                val p = Path().apply {
                    moveTo(-w * 0.05f, y); val seg = w / 5f; var x = -w * 0.05f; var up = true
                    // Each segment is w/5 wide, and its control point alternates 0.05h above and
                    // below y. Starting at −0.05w, segments end at 0.15w, 0.35w … 1.15w, giving
                    // six segments.
                    while (x < w * 1.05f) { val nx = x + seg; quadraticBezierTo((x + nx) / 2f, if (up) y - amp else y + amp, nx, y); x = nx; up = !up }
                }
                drawPath(p, if (i == 0) lineBright else lineFaint, style = Stroke(1.5f))
            }
        }
        SkinPattern.RINGS -> {
            // 同心圆：左下一组大的 + 右上一组小的
            val c1 = Offset(w * 0.16f, h * 0.80f)
            // Each pair is (radius as a fraction of width, alpha), so the larger rings are also
            // the more opaque ones.
            listOf(0.22f to 0.22f, 0.16f to 0.17f, 0.10f to 0.14f, 0.05f to 0.12f).forEach { (f, a) ->
                drawCircle(Color.White.copy(alpha = a), radius = w * f, center = c1, style = Stroke(1.4f))
            }
            val c2 = Offset(w * 0.94f, h * 0.08f)
            listOf(0.14f to 0.16f, 0.09f to 0.13f).forEach { (f, a) ->
                drawCircle(Color.White.copy(alpha = a), radius = w * f, center = c2, style = Stroke(1.3f))
            }
        }
        SkinPattern.STRIPES -> {
            // 对角斜纹：条带斜切
            val step = w / 9f
            // Each line goes from (d,h) to (d+h,0), a 45° slope. Starting d at −h brings in lines
            // whose lower end lies left of the box.
            var d = -h; while (d < w) { drawLine(lineFaint, Offset(d, h), Offset(d + h, 0f), 1.3f); d += step }
            // 左上再加一组较亮的短斜线
            var d2 = w * 0.62f - h * 0.60f; val end = w * 0.62f
            // These lines span only 0.60h in height at the same slope. Their lower ends run from
            // 0.62w−0.60h up to just short of 0.62w.
            while (d2 < end) { drawLine(Color.White.copy(alpha = 0.18f), Offset(d2, h * 0.60f), Offset(d2 + h * 0.60f, 0f), 1.3f); d2 += step }
        }
        else -> {
            // 其余（如 GLOW）：只保留两团辉光
        }
    }
}

// 微型预览：皮肤渐变 + 纹理，底部一张半透白卡片上画两条假文字线。
@Composable
fun SkinMiniPreview(skin: Skin, modifier: Modifier = Modifier, pattern: SkinPattern = SkinPattern.GLOW, lineAlpha: Float = 0.14f) {
    // The palette comes from the skin parameter rather than LocalSkin, but dark mode is still read
    // from LocalJz.
    val hp = heroPaletteOf(skin, LocalJz.current.isDark)
    Box(
        modifier
            .fillMaxWidth()
            .drawWithCache {
                val grad = Brush.linearGradient(listOf(hp.top, hp.bottom), start = Offset.Zero, end = Offset(size.width, size.height))
                onDrawBehind { drawRect(grad); drawPattern(pattern) }
            }
    ) {
        // The card is pinned to the bottom with 10/8dp outer padding. Clipping before background
        // gives the white fill rounded corners, and the padding after background insets the fake
        // lines inside the card.
        Column(Modifier.align(Alignment.BottomCenter).padding(horizontal = 10.dp, vertical = 8.dp).fillMaxWidth()
            .clip(RoundedCornerShape(8.dp)).background(Color.White.copy(alpha = 0.88f)).padding(horizontal = 7.dp, vertical = 6.dp)) {
            Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(3.dp)).background(Color.Black.copy(lineAlpha)))
            Spacer(Modifier.height(5.dp))
            // At 56% width, this second bar reads as a shorter line of text.
            Box(Modifier.fillMaxWidth(0.56f).height(4.dp).clip(RoundedCornerShape(3.dp)).background(Color.Black.copy(lineAlpha)))
        }
    }
}
