/*
 * Renders the settings subpage as a fixed header over a scrollable column of grouped cards. Each
 * row reads its current value from AppStore and writes changes back through the store's update
 * methods, so the rows show whatever the store holds. Local flags choose which overlay is shown
 * below the main column: the data-clearing sheet, the password sheet, the default-type sheet, the
 * start-day sheet or the crash log. A row's click sets its flag, and the overlay clears it on
 * dismiss or on a choice. Theme and sync screens are left to the caller through onOpenTheme and
 * onOpenSync. The shared row helpers use the same 17 dp side padding and icon block, so rows and
 * dividers line up inside a card.
 */
package com.evdenex.jizhang.ui

import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.crash.CrashGuard
import com.evdenex.jizhang.crash.Trace
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.MonthPeriod
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale

/** 设置 —— 子页 */
@Composable
fun SettingsScreen(
    store: AppStore, onBack: () -> Unit,
    onOpenTheme: () -> Unit = {}, onOpenSync: () -> Unit = {},
) {
    val c = LocalJz.current
    val context = LocalContext.current
    // The safe cast yields null if the application context is not an Application; the crash log
    // then shows as empty text and clearing does nothing.
    val crashApp = context.applicationContext as? Application  // 崩溃日志读写（弹窗本身不持 ctx）
    // Computed once per composition; runCatching plus orEmpty turn a failed lookup or a null
    // versionName into an empty string, so the version row then reads just "v".
    val versionName = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            .getOrNull().orEmpty()
    }
    val storeTick = store.dataVersion
    // Each flag is set to true only by its own row's click and reset by its overlay's dismiss or
    // selection.
    var showClear by remember { mutableStateOf(false) }
    var showPwdSheet by remember { mutableStateOf(false) }
    var showCrash by remember { mutableStateOf(false) }
    var showTypeSheet by remember { mutableStateOf(false) }   // 默认记账类型
    var showStartDaySheet by remember { mutableStateOf(false) }    // 每月起始日（账期日）

    // Status-bar and navigation-bar insets go on the outer column, so both the header and the
    // scrolling content stay clear of the system bars.
    Column(
        Modifier.fillMaxSize().background(c.bg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        // Writes a trace entry before handing control back to the caller.
        SubPageHeader("设置", onBack = { Trace.log("设置页 返回"); onBack() })

        // Only this inner column scrolls, so the header above stays fixed.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp).padding(top = 4.dp, bottom = 16.dp),
        ) {
            // ── 记账 ─────────────────────────
            SectionTitle("记账")
            Spacer(Modifier.height(8.dp))
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    // The switch's checked state comes from the store, so after updatePhotoEnabled
                    // the switch shows whatever value the store then holds.
                    SwitchRow(Remix.CAMERA_LINE, "拍照存凭证", store.photoEnabled) { store.updatePhotoEnabled(it) }
                    MineDivider()
                    SwitchRow(Remix.MUSIC_2_LINE, "音效", store.sfxEnabled) { store.updateSfxEnabled(it) }
                    MineDivider()
                    // Every value other than INCOME is labelled 支出.
                    SettingsRow(Remix.PRICE_TAG_3_LINE, "默认记账类型",
                        right = if (store.defaultTxType == TxType.INCOME) "收入" else "支出",
                        key = store.defaultTxType,
                    ) { showTypeSheet = true }
                    MineDivider()
                    // 每月起始日：默认 1 = 自然月；设 5 则每月 5 号起算一个「账期」
                    // 首页汇总、统计、按月清除都按账期走
                    SettingsRow(Remix.CALENDAR_LINE, "每月起始日",
                        sub = if (store.monthStartDay <= 1) "自然月（1 号 — 月底）"
                              else "账期 ${MonthPeriod.span(MonthPeriod.keyOf(LocalDate.now(), store.monthStartDay), store.monthStartDay)}",
                        right = MonthPeriod.startDayLabel(store.monthStartDay),
                        key = store.monthStartDay,
                    ) { showStartDaySheet = true }
                }
            }

            Spacer(Modifier.height(16.dp))
            SectionTitle("外观")
            Spacer(Modifier.height(8.dp))
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    SwitchRow(Remix.MOON_LINE, "跟随系统深色模式", store.followSystemDark) {
                        store.updateFollowSystemDark(it)
                    }
                    MineDivider()
                    // Shows both parts of the current look, for example skin label plus " · " plus
                    // pattern label.
                    val wears = store.skin.label + " · " + store.pattern.label
                    SettingsRow(Remix.PALETTE_LINE, "个性装扮", right = wears, key = store.themeKey + "-" + store.patternKey) { onOpenTheme() }
                }
            }

            Spacer(Modifier.height(16.dp))
            SectionTitle("数据安全")
            Spacer(Modifier.height(8.dp))
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    // danger colors both the title and the icon with the expense color.
                    SettingsRow(Remix.DELETE_BIN_6_LINE, "清除数据", danger = true) { showClear = true }
                    MineDivider()
                    SettingsRow(Remix.LOCK_PASSWORD_LINE, "清除密码", right = if (store.hasClearPassword()) "已设置" else "未设置", key = storeTick) { showPwdSheet = true }
                }
            }

            Spacer(Modifier.height(16.dp))
            SectionTitle("同步")
            Spacer(Modifier.height(8.dp))
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    // The cases are checked in order. Disabled wins over everything. Enabled but
                    // not ready comes next. A positive syncLastAt is read as epoch milliseconds
                    // and formatted as MM-dd HH:mm in the device locale. A value of 0 or less
                    // falls to "never synced".
                    val st = when {
                        !store.syncEnabled -> "关闭（完全不联网）"
                        !store.syncReady   -> "已开启，但云端信息还没配齐"
                        store.syncLastAt > 0 -> "已开启 · 上次同步 " +
                            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                                .format(Date(store.syncLastAt))
                        else -> "已开启 · 还没同步过"
                    }
                    // The right-hand label depends only on syncEnabled; readiness and last-sync
                    // time appear only in the subtitle.
                    SettingsRow(Remix.CLOUD_LINE, "多设备同步", sub = st, right = if (store.syncEnabled) "已开启" else "未开启", key = store.syncEnabled to store.syncLastAt) { onOpenSync() }
                }
            }

            Spacer(Modifier.height(16.dp))
            SectionTitle("其他")
            Spacer(Modifier.height(8.dp))
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    SettingsRow(Remix.BUG_LINE, "崩溃日志") { showCrash = true }
                    MineDivider()
                    // Built inline instead of with SettingsRow because this row has no click
                    // handler and no chevron.
                    Row(Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
                        RowIcon(Remix.INFORMATION_LINE, danger = false)
                        Spacer(Modifier.width(13.dp))
                        Text("版本", Modifier.weight(1f), color = c.textPrimary, fontSize = 14.5.sp)
                        Text("v$versionName", color = c.textSecondary, fontSize = 12.5.sp)
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Text(
                "联网只用在两件事：检查更新、同步（同步默认关）。账目断网照常用。",
                color = c.textSecondary, fontSize = 11.5.sp, modifier = Modifier.padding(start = 4.dp),
            )
        }
    }

    // The overlays are composed after the main column, so they draw on top of it.
    if (showClear) ClearDataSheet(store, onDismiss = { showClear = false })
    if (showPwdSheet) ClearPasswordSheet(store, onDismiss = { showPwdSheet = false })

    // 默认记账类型：支出 / 收入二选一
    if (showTypeSheet) {
        JzSheet(onDismiss = { showTypeSheet = false }) {
            Text("默认记账类型", Modifier.fillMaxWidth(), color = c.textPrimary, fontSize = 16.sp,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    // The options are listed in a fixed order, expense then income. Picking one
                    // writes it to the store and closes the sheet in the same click.
                    for (v in listOf(TxType.EXPENSE to "支出", TxType.INCOME to "收入")) {
                        ChoiceRow(title = v.second, selected = store.defaultTxType == v.first) {
                            store.updateDefaultTxType(v.first)
                            showTypeSheet = false
                        }
                    }
                }
            }
        }
    }

    // 每月起始日选择：1（默认 = 自然月）~28 号
    // 设 N：每月 N 号起算一个账期（到下月 N-1 号）。统计 / 首页汇总 / 按月清除都按账期走
    if (showStartDaySheet) {
        JzSheet(onDismiss = { showStartDaySheet = false }) {
            Text("每月起始日", Modifier.fillMaxWidth(), color = c.textPrimary, fontSize = 16.sp,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(4.dp))
            // 基准用今天的系统时间，按账期起始日折到当前账期
            val sampleKey = remember { MonthPeriod.keyOf(LocalDate.now(), store.monthStartDay) }
            // The natural-month wording is used for a start day of 1 or less, matching the row
            // subtitle above.
            Text(
                if (store.monthStartDay <= 1)
                    "当前：自然月（${MonthPeriod.title(sampleKey)} = ${MonthPeriod.span(sampleKey, store.monthStartDay)}）"
                else
                    "当前：每月 ${store.monthStartDay} 号起 · ${MonthPeriod.title(sampleKey)} = ${MonthPeriod.span(sampleKey, store.monthStartDay)}",
                Modifier.fillMaxWidth(), color = c.textSecondary, fontSize = 11.5.sp, textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            // 1~28 排到 7 列网格，点选即设
            Column(Modifier.fillMaxWidth()) {
                // chunked(7) splits the allowed range into rows of seven, and only the last row
                // can be shorter.
                for (row in (MonthPeriod.MIN_START_DAY..MonthPeriod.MAX_START_DAY).toList().chunked(7)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        row.forEach { d ->
                            val sel = d == store.monthStartDay
                            // weight(1f) gives all cells in a row equal width. A tap stores the
                            // day and closes the sheet, so there is no separate confirm step.
                            Box(
                                Modifier.weight(1f).padding(3.dp).height(40.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(if (sel) c.accent else c.fieldBg)
                                    .clickable { store.updateMonthStartDay(d); showStartDaySheet = false },
                                contentAlignment = Alignment.Center,
                            ) {
                                // The selected day is drawn in bold white on the accent
                                // background; the others use the normal text color on the field
                                // background.
                                Text("$d", color = if (sel) Color.White else c.textPrimary,
                                    fontSize = 13.5.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal)
                            }
                        }
                        // Pads a short row with weighted spacers, so its cells keep the same width
                        // as full rows. For example, a row of 5 days gets 2 spacers.
                        repeat(7 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(
                "如设为 5 号：9 月账期 = 8/5–9/4。首页汇总、统计、按月清除都会按新账期重新计算；选 1 号即自然月。",
                color = c.textSecondary, fontSize = 11.5.sp,
            )
        }
    }

    // Enabled only while the crash log is open, so system back closes the log instead of leaving
    // the settings page. When disabled, back falls through to outer handlers.
    BackHandler(showCrash) { showCrash = false }
    if (showCrash) {
        // Lives inside the if-block, so it restarts at 0 each time the log is opened.
        var tick by remember { mutableStateOf(0) }
        // Keyed on tick, so incrementing it after clearAll forces the log to be read again and the
        // screen shows the cleared state.
        val log = remember(tick, showCrash) { crashApp?.let { CrashGuard.displayLog(it) } ?: "" }
        CrashScreen(text = log, onClose = { showCrash = false },
            onClear = { crashApp?.let { CrashGuard.clearAll(it) }; tick++ },
            subtitle = "把这段发给开发者；清空后不可恢复")
    }

}

// ───────── 共用小组件 ─────────

/** 设置行：图标块 + 标题/副标题 + 可选右侧文案 + chevron */
@Composable
private fun SettingsRow(iconCode: Int, title: String, sub: String? = null, right: String? = null,
    danger: Boolean = false, key: Any? = null, onClick: () -> Unit) {
    // The chevron is always drawn. The subtitle and right label appear only when non-null, and the
    // title keeps the remaining width through weight(1f).
    val c = LocalJz.current
    // clickable comes before padding, so the touch area and ripple cover the padded space too.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 17.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
        RowIcon(iconCode, danger)
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = if (danger) c.expense else c.textPrimary, fontSize = 14.5.sp)
            if (sub != null) Text(sub, color = c.textSecondary, fontSize = 11.5.sp, modifier = Modifier.padding(top = 2.dp))
        }
        if (right != null) {
            Text(right, color = c.textSecondary, fontSize = 12.5.sp)
            Spacer(Modifier.width(6.dp))
        }
        // The chevron uses the secondary text color at 60% alpha, so it is dimmer than the right
        // label.
        RmxIcon(Remix.ARROW_RIGHT_S_LINE, 14.dp, c.textSecondary.copy(alpha = 0.6f))
    }
}

/** 选择行：标题 + 副标题 + 选中打勾 */
@Composable
private fun ChoiceRow(title: String, sub: String? = null, selected: Boolean, onClick: () -> Unit) {
    val c = LocalJz.current
    // The whole row is the tap target; the caller decides what a tap does.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 17.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = c.textPrimary, fontSize = 14.5.sp)
            if (sub != null) Text(sub, color = c.textSecondary, fontSize = 11.5.sp, modifier = Modifier.padding(top = 2.dp))
        }
        // The check mark appears only on the selected row; unselected rows leave that space empty.
        if (selected) RmxIcon(Remix.CHECK_LINE, 17.dp, c.accent)
    }
}

/** 设置子页头：返回 + 标题 + 可选右侧 */
@Composable
fun SubPageHeader(title: String, onBack: () -> Unit, trailing: (@Composable () -> Unit)? = null) {
    val c = LocalJz.current
    Row(Modifier.fillMaxWidth().padding(start = 12.dp, end = 16.dp, top = 8.dp, bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // The back button uses a transparent background, so only the arrow shows against the
        // header.
        RoundIconBtn(Remix.ARROW_LEFT_S_LINE, onBack, tint = c.textPrimary, bg = Color.Transparent, size = 40.dp)
        Spacer(Modifier.width(4.dp))
        Text(title, Modifier.weight(1f), color = c.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        // Placed after the weighted title, so any trailing content sits at the right edge.
        trailing?.invoke()
    }
}

/** 设置行图标块 */
@Composable
fun RowIcon(iconCode: Int, danger: Boolean) {
    val c = LocalJz.current
    // A 34 dp rounded block on the field background; danger switches the icon tint from the
    // secondary text color to the expense color.
    Box(Modifier.size(34.dp).clip(RoundedCornerShape(11.dp)).background(c.fieldBg), contentAlignment = Alignment.Center) {
        RmxIcon(iconCode, 17.dp, if (danger) c.expense else c.textSecondary)
    }
}

/** 设置组内分隔线 */
@Composable
fun MineDivider() {
    val c = LocalJz.current
    // Inset 17 dp from the start to match the row padding, so the line starts under the icon
    // column rather than at the card edge.
    Box(Modifier.fillMaxWidth().padding(start = 17.dp).height(1.dp).background(c.divider))
}

/** 开关行 */
@Composable
fun SwitchRow(iconCode: Int, title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val c = LocalJz.current
    // The row itself is not clickable; only the Switch toggles, and onChange receives the new
    // checked value.
    Row(Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
        RowIcon(iconCode, false)
        Spacer(Modifier.width(13.dp))
        Text(title, Modifier.weight(1f), color = c.textPrimary, fontSize = 14.5.sp)
        // scale draws the switch at 80% size but does not shrink its measured layout size.
        Switch(checked = checked, onCheckedChange = onChange,
            modifier = Modifier.scale(0.8f), colors = jzSwitchColors())
    }
}

/** 主色色块行 */
@Composable
fun AccentRow(store: AppStore) {
    val c = LocalJz.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        RowIcon(Remix.PALETTE_LINE, false)   // 个性装扮
        Spacer(Modifier.width(13.dp))
        Text("主色", Modifier.weight(1f), color = c.textPrimary, fontSize = 14.5.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
            // Each swatch uses its dark or light color depending on c.isDark. The one whose key
            // equals store.accentKey gets a check mark, and a tap passes that key to setAccent.
            Accents.forEach { a ->
                val on = a.key == store.accentKey
                Box(Modifier.size(24.dp).clip(CircleShape)
                    .background(if (c.isDark) a.dark else a.light)
                    .clickable { store.setAccent(a.key) },
                    contentAlignment = Alignment.Center) {
                    if (on) RmxIcon(Remix.CHECK_LINE, 14.dp, Color.White)
                }
            }
        }
    }
}
