/*
 * Shows a dressing screen with two axes, colour skins and patterns. A two-column card grid lets
 * the user pick one item, which opens a full-screen preview, and confirming writes that choice to
 * the store. ThemeScreen owns the shared state: the selected axis and two nullable preview keys.
 * It swaps between DressingWall and DressingPreview depending on whether either key is set. The
 * preview resolves each key over the store's applied value, so previewing a skin still shows the
 * applied pattern and vice versa.
 */
package com.evdenex.jizhang.ui

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.util.Money
import com.evdenex.jizhang.util.Sfx

@Composable
fun ThemeScreen(store: AppStore, onBack: () -> Unit) {
    val colors = LocalJz.current
    val context = LocalContext.current
    // Kept here rather than inside DressingWall so the chosen tab survives opening and closing a
    // preview, and so onConfirm can tell which store setter to call.
    var axis by remember { mutableStateOf(0) }          // 0 配色 / 1 图案
    // Null means nothing is previewed on that axis; picking a skin sets only this key, leaving the
    // pattern key null so the pattern falls back to the store.
    var previewSkinKey by remember { mutableStateOf<String?>(null) }
    var previewPatternKey by remember { mutableStateOf<String?>(null) }
    // Derived on every recomposition, so clearing both keys is what returns the screen to the
    // wall.
    val previewing = previewSkinKey != null || previewPatternKey != null

    // Clears both keys together, because leaving either one set would keep `previewing` true and
    // the preview on screen.
    fun closePreview() {
        previewSkinKey = null
        previewPatternKey = null
    }
    // Once closePreview runs, `previewing` turns false and this handler disables itself, so the
    // next back press is no longer caught here.
    BackHandler(enabled = previewing) { closePreview() }     // 预览中返回 → 关预览（不退页）

    // The previewed key wins over the applied value; for example, previewing a pattern leaves this
    // null branch out and keeps store.skin.
    val skin = previewSkinKey?.let { skinOf(it) } ?: store.skin
    val pattern = previewPatternKey?.let { patternOf(it) } ?: store.pattern
    // In dark mode the screen keeps the theme background; otherwise it takes the resolved skin's
    // bgTop, so a skin preview tints the whole page.
    val bg = if (colors.isDark) colors.bg else skin.bgTop

    Box(modifier = Modifier.fillMaxSize().background(bg)) {
        if (!previewing) {
            DressingWall(
                store = store, axis = axis, onAxis = { axis = it }, onBack = onBack,
                onPickSkin = { previewSkinKey = it.key },
                onPickPattern = { previewPatternKey = it.key },
            )
        } else {
            // Skin currency compares keys with store.themeKey, while pattern currency compares the
            // pattern values with store.pattern; either result disables the confirm button.
            DressingPreview(
                skin = skin, pattern = pattern, axis = axis,
                skinCurrent = skin.key == store.themeKey,
                patternCurrent = pattern == store.pattern,
                onBack = { closePreview() },
                onConfirm = {
                    if (axis == 0) {
                        // Only the active axis is written, so confirming a skin leaves the applied
                        // pattern untouched.
                        store.setSkin(skin.key)
                        Toast.makeText(context, "已使用配色「${skin.label}」", Toast.LENGTH_SHORT).show()
                    } else {
                        store.setPattern(pattern.key)
                        Toast.makeText(context, "已使用图案「${pattern.label}」", Toast.LENGTH_SHORT).show()
                    }
                    Sfx.click()
                    closePreview()
                },
            )
        }
    }
}

// ── 装扮墙：2 列网格卡片 ───────────────────────────────
@Composable
private fun DressingWall(
    store: AppStore, axis: Int, onAxis: (Int) -> Unit, onBack: () -> Unit,
    onPickSkin: (Skin) -> Unit, onPickPattern: (SkinPattern) -> Unit,
) {
    val colors = LocalJz.current
    // The wall uses the applied skin and pattern, not any previewed ones, because no preview can
    // be open while the wall is shown.
    val skin = store.skin
    val pattern = store.pattern
    Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RoundIconBtn(Remix.ARROW_LEFT_S_LINE, onClick = onBack, bg = Color.Transparent)
            Text(
                "个性装扮", modifier = Modifier.weight(1f),
                color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // A fixed-width empty slot on the right opposite the back button, so the weighted
            // title sits between two side elements.
            Spacer(Modifier.width(40.dp))
        }
        Text(
            "当前：${skin.label} · ${pattern.label}",
            color = colors.textSecondary, fontSize = 12.sp,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        // The tab index maps straight onto axis values in label order: index 0 is colours and
        // index 1 is patterns.
        SegmentTabs(
            labels = listOf("配色", "图案"), selected = axis, onSelect = onAxis,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        Spacer(Modifier.height(12.dp))

        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            if (axis == 0) {
                // Items are keyed by skin key so each card keeps its identity across
                // recompositions.
                items(Skins, key = { it.key }) { s ->
                    val checked = store.themeKey == s.key
                    DressingCard(
                        title = s.label, subtitle = null, checked = checked, onPick = { onPickSkin(s) },
                        cardHeight = 124.dp,
                    ) { modifier ->
                        SkinHero(modifier = modifier, skinOverride = s, patternOverride = pattern) {
                            Column(modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 6.dp, bottom = 6.dp)) {
                                // The date and the amounts are fixed sample values, not the user's
                                // records.
                                Text("2026年9月", color = heroPaletteOf(s, colors.isDark).onHero,
                                    fontSize = 8.5.sp, fontWeight = FontWeight.ExtraBold)
                                Spacer(Modifier.height(4.dp))
                                // The expense row takes the card skin's hero foreground colour,
                                // while the income row keeps the theme's income colour whatever
                                // the skin.
                                PreviewRow("支出", Money.format(128640L), heroPaletteOf(s, colors.isDark).onHero)
                                Spacer(Modifier.height(4.dp))
                                PreviewRow("收入", Money.format(32000L), colors.income)
                            }
                        }
                    }
                }
            } else {
                // A pattern card is checked when it equals store.pattern, rather than by key
                // comparison as on the skin tab.
                items(Patterns, key = { it.key }) { p ->
                    val checked = pattern == p
                    DressingCard(
                        title = p.label, subtitle = p.desc, checked = checked,
                        onPick = { onPickPattern(p) }, cardHeight = 96.dp,
                    ) { modifier ->
                        Box(modifier = modifier.border(1.dp, colors.divider, RoundedCornerShape(15.dp))) {
                            // The pattern is drawn in the applied skin's hero foreground colour on
                            // a plain bordered box, with its description centred above it.
                            HeroPatternOverlay(
                                pattern = p,
                                color = heroPaletteOf(skin, colors.isDark).onHero,
                                modifier = Modifier.fillMaxSize(),
                            )
                            Box(
                                modifier = Modifier.align(Alignment.Center)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(colors.card, RoundedCornerShape(8.dp))
                                    .padding(horizontal = 8.dp, vertical = 5.dp),
                            ) {
                                Text(p.desc, color = colors.textSecondary, fontSize = 9.5.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The whole card, preview plus title, is one click target that plays the click sound and then
 * calls onPick. The preview slot receives a modifier carrying the height, the rounded clip and,
 * when checked, a 2dp border. Callers must apply that modifier to their root, or the sizing and
 * the border are lost. A null subtitle omits the second line, which is the case for skin cards.
 */
@Composable
private fun DressingCard(
    title: String, subtitle: String?, checked: Boolean, cardHeight: Dp,
    onPick: () -> Unit, preview: @Composable (Modifier) -> Unit,
) {
    val colors = LocalJz.current
    Column(
        modifier = Modifier.padding(bottom = 6.dp).clip(RoundedCornerShape(15.dp))
            .clickable { Sfx.click(); onPick() },
    ) {
        // TopEnd alignment stacks the check badge over the preview's upper-right corner.
        Box(contentAlignment = Alignment.TopEnd) {
            preview(
                Modifier.height(cardHeight)
                    .clip(RoundedCornerShape(15.dp))
                    .then(if (checked) Modifier.border(2.dp, colors.textPrimary, RoundedCornerShape(15.dp)) else Modifier)
            )
            if (checked) {
                Box(
                    modifier = Modifier.padding(6.dp).size(18.dp)
                        .clip(CircleShape).background(Color.White.copy(alpha = 0.94f)),
                    contentAlignment = Alignment.Center,
                ) { RmxIcon(Remix.CHECK_LINE, 11.dp, colors.textPrimary) }
            }
        }
        Text(
            title, color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        )
        if (subtitle != null) {
            Text(
                subtitle, color = colors.textSecondary, fontSize = 10.sp,
                textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

// ── 预览（配色 / 图案二合一；Box→Column 滚动 + 底部确认）──────────
@Composable
private fun DressingPreview(
    skin: Skin, pattern: SkinPattern, axis: Int, skinCurrent: Boolean, patternCurrent: Boolean,
    onBack: () -> Unit, onConfirm: () -> Unit,
) {
    // A scrollable preview with a confirm bar laid over the bottom of the same Box.
    val colors = LocalJz.current
    val palette = heroPaletteOf(skin, colors.isDark)
    val isSkinTab = axis == 0
    // Picks the currency flag for the active axis only, so the state of the other axis never
    // affects the button.
    val current = if (isSkinTab) skinCurrent else patternCurrent

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars).verticalScroll(rememberScrollState()),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RoundIconBtn(Remix.ARROW_LEFT_S_LINE, onClick = onBack, bg = Color.Transparent)
                Text(
                    if (isSkinTab) "配色预览" else "图案预览",
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary, fontSize = 16.5.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.width(40.dp))
            }

            // The hero takes both overrides, so it reflects the resolved pair from ThemeScreen
            // rather than the store.
            SkinHero(modifier = Modifier.padding(horizontal = 16.dp).clip(RoundedCornerShape(20.dp)), skinOverride = skin, patternOverride = pattern) {
                Column(modifier = Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 14.dp)) {
                    Text("2026年9月", color = palette.onHero, fontSize = 14.5.sp, fontWeight = FontWeight.ExtraBold)
                    Spacer(Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        PreviewCol("支出", Money.format(128640L), palette, Modifier.weight(1f))
                        PreviewCol("收入", Money.format(32000L), palette, Modifier.weight(1f))
                        // The balance is built by prefixing a minus sign, which matches the
                        // samples: 32000 income minus 128640 expense gives -96640.
                        PreviewCol("结余", "-" + Money.format(96640L), palette, Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(12.dp))
                    // A mock list of two transactions inside the hero, so the card colours can be
                    // judged against the skin.
                    JzCard(modifier = Modifier.fillMaxWidth(), radius = 12.dp) {
                        Column {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(modifier = Modifier.size(22.dp).clip(RoundedCornerShape(7.dp)).background(colors.fieldBg))
                            Spacer(Modifier.width(9.dp))
                            Text("餐饮", color = colors.textPrimary, fontSize = 11.5.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                            // The amount colours are fixed per light or dark mode instead of
                            // coming from the skin.
                            Text("-256.00", color = if (colors.isDark) Color(0xFFFF9AA6) else Color(0xFFFF4D4F), fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                        }
                        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(colors.divider))
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(modifier = Modifier.size(22.dp).clip(RoundedCornerShape(7.dp)).background(colors.fieldBg))
                            Spacer(Modifier.width(9.dp))
                            Text("工资", color = colors.textPrimary, fontSize = 11.5.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                            Text("+16000.00", color = if (colors.isDark) Color(0xFF6FE3A1) else colors.income, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                        }
                        }
                    }
                }
            }

            Text(
                text = if (isSkinTab) skin.label else pattern.label,
                color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            )
            // The wording swaps the order of the pair by axis, naming first the item that is being
            // previewed.
            Text(
                text = if (isSkinTab) "配色 + 图案「${pattern.label}」的组合\n页面底色随配色微染，卡片始终纯白"
                       else "图案「${pattern.label}」+ 配色「${skin.label}」\n图案是代码画的，一张图片都没有",
                color = colors.textSecondary, fontSize = 11.5.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                lineHeight = 18.sp,
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (isSkinTab) {
                    // On the skin tab, four swatches show hero top, hero bottom, accent and page
                    // background in that order.
                    Swatch(skin.heroTop); Spacer(Modifier.width(8.dp))
                    Swatch(skin.heroBottom); Spacer(Modifier.width(8.dp))
                    Swatch(skin.accent); Spacer(Modifier.width(8.dp))
                    Swatch(skin.bgTop)
                } else {
                    // On the pattern tab, chips are tinted with the skin's accent so they match
                    // the confirm button.
                    Chip("配色 " + skin.label, skin.accent); Spacer(Modifier.width(8.dp))
                    Chip("图案 " + pattern.label, skin.accent); Spacer(Modifier.width(8.dp))
                    Chip(pattern.desc, skin.accent)
                }
            }
            // The confirm bar is drawn over this Column, so this bottom space lets the last text
            // scroll clear of it.
            Spacer(Modifier.height(92.dp))
        }

        // 底部确认按钮（已是当前则不可点）
        Box(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            // When the previewed item is already applied, the button turns grey and clicks are
            // disabled; otherwise it fills with the skin's accent.
            Box(
                modifier = Modifier.fillMaxWidth().height(50.dp).clip(RoundedCornerShape(16.dp))
                    .background(if (current) colors.fieldBg else skin.accent)
                    .clickable(enabled = !current) { onConfirm() },
                contentAlignment = Alignment.Center,
            ) {
                // `current` is checked before the axis, so an applied item always shows a "当前"
                // label whichever tab is open.
                Text(
                    text = when {
                        current && isSkinTab -> "当前配色"
                        current -> "当前图案"
                        isSkinTab -> "确认使用配色"
                        else -> "确认使用图案"
                    },
                    color = if (current) colors.textSecondary else Color.White,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Each column is given an equal weight by the caller, and the value stays on one line, ellipsized
 * if a long amount does not fit.
 */
@Composable
private fun PreviewCol(label: String, value: String, hero: HeroPalette, modifier: Modifier) {
    Column(modifier = modifier) {
        Text(label, color = hero.onHeroSoft, fontSize = 9.5.sp)
        Spacer(Modifier.height(2.dp))
        Text(value, color = hero.onHero, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A compact row for grid thumbnails; the caller picks the amount colour, so expense and income
 * rows can differ.
 */
@Composable
private fun PreviewRow(name: String, amount: String, amountColor: Color) {
    val colors = LocalJz.current
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(22.dp).clip(RoundedCornerShape(7.dp)).background(colors.fieldBg))
        Spacer(Modifier.width(9.dp))
        Text(name, color = colors.textPrimary, fontSize = 11.5.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
        Text(amount, color = amountColor, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The faint 6% black ring keeps light colours, such as a pale bgTop, visible against the page.
 */
@Composable
private fun Swatch(color: Color) {
    Box(
        modifier = Modifier.size(26.dp).clip(CircleShape).background(color)
            .border(1.dp, Color.Black.copy(alpha = 0.06f), CircleShape)
    )
}

/**
 * A 50 percent corner radius makes a pill, with the accent at 12% alpha as background and
 * full-strength accent as text.
 */
@Composable
private fun Chip(text: String, accent: Color) {
    Box(
        modifier = Modifier.clip(RoundedCornerShape(50))
            .background(accent.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 5.dp)
    ) {
        Text(text, color = accent, fontSize = 10.5.sp, fontWeight = FontWeight.Medium)
    }
}
