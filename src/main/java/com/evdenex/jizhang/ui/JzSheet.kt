/*
 * Builds the app's bottom sheets: JzSheet wraps Material3's ModalBottomSheet, and the confirm,
 * month, year and week sheets each pass their content to it. JzSheet always calls
 * SheetStatusBarDim, which registers a close callback with SheetOverlayState while the sheet is
 * composed. It calls SheetOverlayState.beginClose both from its own dismiss path and when the
 * sheet state falls back to Hidden after having been shown. The pickers hold no selection of their
 * own apart from the month sheet's year draft: they report picks through onPick and leave closing
 * to the caller, which decides whether the sheet stays composed.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetDefaults
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.util.MonthPeriod
import com.evdenex.jizhang.util.MonthView
import com.evdenex.jizhang.util.StatsLine
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 底部弹窗：基于 Material3 的 [ModalBottomSheet]，跳过半展开态，
 * 边距（状态栏 / 底栏 / 键盘）由内容区自己处理。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JzSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    /** 是否允许点遮罩 / 下滑关闭 */
    dismissible: Boolean = true,
    /** 是否铺满全屏 */
    fullScreen: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = LocalJz.current
    // skipPartiallyExpanded means the sheet only moves between Hidden and Expanded. The
    // confirmValueChange lambda allows every move to Hidden when dismissible is true; when it is
    // false, it allows only moves to other states.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        // [dismissible]=false 时拒绝一切 Hidden 转换
        confirmValueChange = { it != SheetValue.Hidden || dismissible },
    )
    // When dismissible is false, scrim taps and back presses do nothing; confirmValueChange above
    // blocks the swipe and properties below the sheet window's back key. beginClose runs before
    // onDismiss, so the overlay starts closing before the caller drops the sheet.
    val dismiss = {
        if (dismissible) {
            SheetOverlayState.beginClose()
            onDismiss()
        }
    }
    // 打开过的 sheet 回到 Hidden 时收尾遮罩
    LaunchedEffect(sheetState) {
        // The state starts at Hidden and only then animates open. Without this flag, the first
        // Hidden emission would call beginClose as soon as the sheet appeared. The flag latches
        // once any non-Hidden value has been seen.
        var wasOpen = false
        snapshotFlow { sheetState.currentValue }.distinctUntilChanged().collect { v ->
            if (v != SheetValue.Hidden) wasOpen = true
            // This catches hides that do not go through dismiss, such as a hide started from the
            // sheet state itself. A swipe that also triggers onDismissRequest can reach beginClose
            // twice for one close.
            if (wasOpen && v == SheetValue.Hidden) SheetOverlayState.beginClose()
        }
    }

    // This is called outside ModalBottomSheet, so the registration lives in the caller's
    // composition for exactly as long as JzSheet does. It receives the guarded dismiss, not the
    // raw onDismiss, so the overlay's close path also respects dismissible.
    SheetStatusBarDim(onDismiss = dismiss)

    // The scrim is transparent. The shape is square when full screen and rounded only on top
    // otherwise. Neither dragHandle branch draws Material3's default handle: null and an empty
    // lambda both leave it out, and only the full-screen case adds SheetHandle inside the content.
    ModalBottomSheet(
        onDismissRequest = dismiss,
        modifier = modifier,
        sheetState = sheetState,
        properties = ModalBottomSheetDefaults.properties(shouldDismissOnBackPress = dismissible),
        // sheet 本身不加系统栏边距，交给内容区处理
        windowInsets = WindowInsets(0, 0, 0, 0),
        shape = if (fullScreen) RoundedCornerShape(0.dp)
        else RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
        containerColor = c.card,
        scrimColor = Color.Transparent,
        // 全屏时去掉 M3 默认的拖拽条，改在内容顶部自画
        dragHandle = if (fullScreen) null else { {} },
    ) {
        // windowInsetsPadding 消费键盘 inset，内容不被键盘挡住
        val columnMod = Modifier
            .fillMaxWidth()
            .then(if (fullScreen) Modifier.fillMaxHeight() else Modifier)
        // union takes the larger inset on each side instead of adding them. For example, a 48dp
        // navigation bar under a 300dp keyboard gives 300dp of bottom padding, and then 316dp once
        // the fixed 16dp below is added. Status bars are added only in full screen, because only
        // then does the sheet reach the top of the window.
        val inset = if (fullScreen) {
            WindowInsets.statusBars
                .union(WindowInsets.navigationBars)
                .union(WindowInsets.ime)
        } else {
            WindowInsets.navigationBars.union(WindowInsets.ime)
        }
        // The insets are applied before the fixed bottom padding, so the 16dp gap always sits
        // above the keyboard or navigation bar rather than under it.
        Column(columnMod.windowInsetsPadding(inset).padding(bottom = 16.dp)) {
            // 全屏 sheet 没有自带拖拽条，在内容顶部自画一条
            if (fullScreen) SheetHandle()
            content()
        }
    }
}

/** sheet 存在期间登记到 [SheetOverlayState]，离场时注销；回调始终取最新的 onDismiss */
@Composable
fun SheetStatusBarDim(onDismiss: () -> Unit) {
    // DisposableEffect(Unit) runs once, so it cannot see later onDismiss values. Reading cb.value
    // at call time makes the registered callback always invoke the newest lambda.
    val cb = rememberUpdatedState(onDismiss)
    DisposableEffect(Unit) {
        // One lambda instance is created per effect run and passed to both enter and exit, so exit
        // is handed the same object that enter registered.
        val onClose = { cb.value() }
        SheetOverlayState.enter(onClose)
        onDispose {
            SheetOverlayState.exit(onClose)
        }
    }
}

/** 顶部居中的拖拽条 */
@Composable
fun SheetHandle() {
    val c = LocalJz.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 9.dp, bottom = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The colour is the only theme-dependent part. The size and the 2dp corners give a fixed
        // 38 by 4dp bar with fully rounded ends.
        Box(
            modifier = Modifier
                .size(width = 38.dp, height = 4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color(if (c.isDark) 0xFF3A3F49 else 0xFFDDE0E6)),
        )
    }
}

/**
 * sheet 底部按钮行：取消（次）+ 确认（主），等分宽 + 48 高。
 * - onDismiss null → 只出主按钮
 * - [danger] true：危险操作用浅红底 + 支出色文字
 */
@Composable
fun SheetButtons(
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: (() -> Unit)?,
    dismissText: String = "取消",
    danger: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val c = LocalJz.current
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Both buttons use weight(1f), so with a dismiss action they split the row into equal
        // halves around the 12dp gap. When onDismiss is null, the confirm button alone takes the
        // full width.
        if (onDismiss != null) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .background(c.fieldBg)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                Text(dismissText, fontSize = 14.5.sp, fontWeight = FontWeight.Bold,
                    color = c.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // When danger is true, this button keeps its layout but switches to a fixed light
        // background with the theme's expense colour for text, in place of the accent background
        // with white text.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
                .clip(RoundedCornerShape(15.dp))
                .background(if (danger) Color(0xFFFDECEC) else c.accent)
                .clickable(onClick = onConfirm),
            contentAlignment = Alignment.Center,
        ) {
            Text(confirmText, fontSize = 14.5.sp, fontWeight = FontWeight.Bold,
                color = if (danger) c.expense else Color.White,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * 确认操作（单行标题 + 说明 + 确认按钮）
 */
@Composable
fun JzConfirmSheet(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    danger: Boolean = false,
    /** false = 只出主按钮 */
    showDismiss: Boolean = true,
    dismissText: String = "取消",
) {
    val c = LocalJz.current
    // JzSheet keeps its default dismissible = true here. Even with showDismiss false, the scrim, a
    // swipe or back still call onDismiss; only the cancel button is hidden.
    JzSheet(onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
            Text(title, fontSize = 17.sp, fontWeight = FontWeight.Bold, color = c.textPrimary)
            Spacer(Modifier.height(10.dp))
            Text(message, fontSize = 14.sp, color = c.textSecondary, lineHeight = 21.sp)
            Spacer(Modifier.height(20.dp))
            // onConfirm is passed through unchanged and does not close the sheet, so the caller
            // must remove the sheet or call onDismiss itself.
            SheetButtons(
                confirmText = confirmText, onConfirm = onConfirm,
                onDismiss = if (showDismiss) onDismiss else null,
                danger = danger, dismissText = dismissText,
            )
        }
    }
}

/** 月份选择：年份 pill 横滚 + 4 列月网格，有记录圆点、未来月禁用 */
@Composable
fun MonthPickerSheet(
    viewMonth: YearMonth,
    today: LocalDate,
    withData: Set<YearMonth>,
    /** 账期起始日：1 = 自然月，否则每月该日起算一期 */
    startDay: Int = 1,
    onPick: (YearMonth) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalJz.current
    // 年份草稿：切年只刷新月网格，点月份才回调 onPick
    var year by remember(viewMonth) { mutableStateOf(viewMonth.year) }
    // The year list depends only on the recorded months and the current year, so it is not rebuilt
    // when the user switches the draft year.
    val years = remember(withData, today.year) { MonthView.yearRange(withData, today.year) }
    // Recomputed whenever the draft year changes, so tapping a year pill refreshes only the grid,
    // and nothing is reported to the caller until a month is tapped.
    val cells = remember(year, withData, today, startDay) {
        MonthView.monthCells(year, withData, today, startDay)
    }

    JzSheet(onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // startDay of 1 or less, including zero or negative values, is treated as a
                // natural month for both the title and the hint text below.
                Text(if (startDay <= 1) "选择月份" else "选择账期", fontSize = 16.sp,
                    fontWeight = FontWeight.Bold, color = c.textPrimary)
                Spacer(Modifier.weight(1f))
                Text("完成", modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 8.dp, vertical = 5.dp),
                    fontSize = 14.sp, fontWeight = FontWeight.Bold, color = c.accent)
            }
            Spacer(Modifier.height(12.dp))
            // 年份 pill 横向滚动
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                for (y in years) {
                    SheetYearPill(
                        label = "$y",
                        selected = y == year,
                        onClick = { year = y },
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // 4 列 x 3 行月网格
            for (rIdx in 0 until 3) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.5.dp),
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                ) {
                    for (cIdx in 0 until 4) {
                        // The grid reads indices 0 to 11, so monthCells must return at least
                        // twelve cells in month order. For example, row 2, column 1 reads index 9,
                        // the tenth month.
                        val cell = cells[rIdx * 4 + cIdx]
                        // The highlight appears only while the draft year equals viewMonth's year.
                        // For example, if viewMonth is month 3 and the user switches to another
                        // year, no cell is highlighted until they switch back.
                        val selected = year == viewMonth.year && cell.month == viewMonth.monthValue
                        SheetMonthCell(
                            cell = cell, selected = selected,
                            modifier = Modifier.weight(1f),
                            onClick = { onPick(YearMonth.of(year, cell.month)) },
                        )
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(
                if (startDay <= 1) "灰点 = 该月有记录 · 未来月份不可选"
                else "每月 $startDay 号起始 · 本期 ${MonthPeriod.span(viewMonth, startDay)} · 灰点 = 该期有记录",
                fontSize = 11.5.sp, color = c.textSecondary,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** 年份选择：pill 单选，点选即回调 onPick */
@Composable
fun YearPickerSheet(
    years: List<Int>,
    selected: Int,
    onPick: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalJz.current
    JzSheet(onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("选择年份", fontSize = 16.sp,
                    fontWeight = FontWeight.Bold, color = c.textPrimary)
                Spacer(Modifier.weight(1f))
                Text("完成", modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 8.dp, vertical = 5.dp),
                    fontSize = 14.sp, fontWeight = FontWeight.Bold, color = c.accent)
            }
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Pills appear in the reverse of the order the caller passed in, and selection is
                // matched by value, not by position.
                for (y in years.reversed()) {
                    SheetYearPill(
                        label = "$y",
                        selected = y == selected,
                        onClick = { onPick(y) },
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            Text("从最早记账年到今年", fontSize = 11.5.sp, color = c.textSecondary,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** 周选择列表：灰点 = 该周有记录；选中回调该周的 startEpochDay */
@Composable
fun WeekPickerSheet(
    rows: List<StatsLine.WeekRow>,
    selectedStartEpochDay: Long,
    onPick: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalJz.current
    JzSheet(onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("选择周", fontSize = 16.sp,
                    fontWeight = FontWeight.Bold, color = c.textPrimary)
                Spacer(Modifier.weight(1f))
                Text("完成", modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 8.dp, vertical = 5.dp),
                    fontSize = 14.sp, fontWeight = FontWeight.Bold, color = c.accent)
            }
            Spacer(Modifier.height(8.dp))
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 340.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                for (row in rows) {
                    // Rows are matched by startEpochDay alone. If no row carries
                    // selectedStartEpochDay, nothing is highlighted, and if two rows share it,
                    // both are.
                    val sel = row.startEpochDay == selectedStartEpochDay
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (sel) c.accentSoft else Color.Transparent)
                            .clickable { onPick(row.startEpochDay) }
                            .padding(
                                horizontal = if (sel) 10.dp else 0.dp,
                                vertical = 12.dp,
                            ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(row.label, fontSize = 14.sp,
                            fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium,
                            color = if (sel) c.accent else c.textPrimary)
                        Spacer(Modifier.weight(1f))
                        if (row.hasData) {
                            Box(
                                Modifier
                                    .size(5.dp)
                                    .clip(CircleShape)
                                    .background(if (sel) c.accent else c.accent.copy(alpha = 0.45f)),
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Text("灰点 = 该周有记录", fontSize = 11.5.sp, color = c.textSecondary,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
fun SheetYearPill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val c = LocalJz.current
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) c.accent else c.fieldBg)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
    ) {
        Text(label, fontSize = 12.5.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            color = if (selected) Color.White else c.textSecondary)
    }
}

@Composable
fun SheetMonthCell(
    cell: MonthView.MonthCell,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val c = LocalJz.current
    // The branches are checked in order, so selected wins even for a future month. Future cells
    // and all unselected cells in dark mode share fieldBg, while light mode gives unselected past
    // and current months a fixed light grey.
    val bg = when {
        selected -> c.accent
        cell.future -> c.fieldBg
        c.isDark -> c.fieldBg
        else -> Color(0xFFF5F6F8)
    }
    val fg = when {
        selected -> Color.White
        cell.future -> c.textSecondary.copy(alpha = 0.35f)
        else -> c.textPrimary
    }
    // enabled = !cell.future makes future months ignore taps, while they stay visible with faded
    // text.
    Box(
        modifier = modifier
            .height(46.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .clickable(enabled = !cell.future, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text("${cell.month}月", fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            color = fg)
        // The data dot is hidden for future months even when hasData is set. On the selected cell
        // it turns white so it stays visible against the accent background.
        if (cell.hasData && !cell.future) {
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 5.dp)
                    .size(4.dp)
                    .clip(CircleShape)
                    .background(if (selected) Color.White else c.accent),
            )
        }
    }
}
