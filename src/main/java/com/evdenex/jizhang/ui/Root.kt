/*
 * Builds the app's top-level screen. It applies the theme, hosts the tab scaffold and the
 * draggable record button, and stacks every overlay as boolean or nullable state held inside Root:
 * search, category stats, full-screen pages, plan editor, record sheet, transaction detail, amount
 * sheet, crash screen and the update dialogs. Back presses go through a chain of BackHandlers that
 * close the deepest open layer first. Updates flow from runUpdateCheck, which fills the checking,
 * info or message state, into startUpdateDownload, which downloads, verifies, then installs or
 * holds the file until install permission is granted. The record button stores its position
 * through fracX and fracY as fractions of its drag range.
 */
package com.evdenex.jizhang.ui

import android.app.Activity
import android.app.Application
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.BuildConfig
import com.evdenex.jizhang.crash.CrashGuard
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.CheckResult
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.UpdateInfo
import com.evdenex.jizhang.data.Updater
import com.evdenex.jizhang.ui.widgets.SheetScrim
import com.evdenex.jizhang.util.Granularity
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun Root(store: AppStore) {
    // 系统深色模式跟随：开关开且系统在暗色时走暗色调色板。
    val pDark = store.followSystemDark && isSystemInDarkTheme()
    // Everything below reads its palette from LocalJz, so the theme must wrap the whole tree,
    // including the crash screen and update sheets drawn outside the Box.
    JzTheme(skin = store.skin, dark = pDark, pattern = store.pattern) {
        val c = LocalJz.current
        // 把系统栏（状态栏/底部导航栏）与当前配色同步
        val view = LocalView.current
        // SideEffect runs after every successful recomposition, so the system bar colours follow
        // each palette change, for example a skin switch or the system entering dark mode.
        SideEffect { ApplyBarAppearance(view, c)() }
        // The tab is kept as a MutableState object rather than only a delegated var, because the
        // same object is handed to RootScaffoldContent, which can read and change it.
        val tabState = remember { mutableStateOf(0) }
        var tab by tabState
        // The bottom bar only emits 0, 1 and 3, so any path that sets tab to 2 is sent back to the
        // first tab on the next composition.
        LaunchedEffect(tab) { if (tab == 2) tab = 0 }
        val appCtx = LocalContext.current.applicationContext
        // The safe cast yields null when the application context is not an Application; then no
        // pending crash report is read and the crash screen never appears.
        val crashApp = appCtx as? Application
        // Remembered with no key, the pending report is read once when Root first composes, not on
        // every recomposition.
        val crashReportState = remember { mutableStateOf(if (crashApp != null) CrashGuard.pendingReport(crashApp) else null) }
        var crashReport by crashReportState
        var showAdd by remember { mutableStateOf(false) }
        // Each state that RootScaffoldContent or runUpdateCheck also needs is held as a separate
        // MutableState object next to its delegated var, so both sides read and write the same
        // value.
        val hideFabState = remember { mutableStateOf(false) }
        var hideFab by hideFabState
        val showSearchState = remember { mutableStateOf(false) }
        var showSearch by showSearchState
        val statsForState = remember { mutableStateOf<CatStatReq?>(null) }   // 分类统计
        var statsFor by statsForState
        var sheetReq by remember { mutableStateOf<SheetReq?>(null) }   // 金额面板（编辑/显式指定分类后进入）
        val editingState = remember { mutableStateOf<Tx?>(null) }   // 单笔明细页
        var editing by editingState
        // Only one step of tab history is kept: switching tabs overwrites it, and going back
        // through it clears it.
        var prevTab by remember { mutableStateOf<Int?>(null) }
        // A null page means no full-screen sub-page is open. The string values are matched one by
        // one in the Box below.
        val pageState = remember { mutableStateOf<String?>(null) }   // 整屏子页：cats/settings/sync/theme/help/privacy/sched
        var page by pageState
        // A null id opens the plan editor in create mode. A non-null id edits that plan.
        var editPlanId by remember { mutableStateOf<Long?>(null) }
        var editPlan by remember { mutableStateOf(false) }
        val ctx = LocalContext.current
        // This holds the time in milliseconds of the last back press on the home tab, for the
        // press-twice-to-exit window. 0 means none yet.
        var lastBackAt by remember { mutableStateOf(0L) }
        val updCheckingState = remember { mutableStateOf(false) }   // 检查中
        var updChecking by updCheckingState
        val updInfoState = remember { mutableStateOf<UpdateInfo?>(null) }
        var updInfo by updInfoState
        val updMsgState = remember { mutableStateOf<String?>(null) }    // 结果提示
        var updMsg by updMsgState
        val updDownloadingState = remember { mutableStateOf(false) }   // 下载中
        var updDownloading by updDownloadingState
        // Download progress in whole percent, 0..100, as written by the callback from
        // Updater.download.
        var updProgress by remember { mutableStateOf(0) }
        var updPendingApk by remember { mutableStateOf<File?>(null) }
        // The scope is tied to Root's composition, so the update check and the download are
        // cancelled if Root leaves composition.
        val updScope = rememberCoroutineScope()
        // This is reached from the "update now" button. It closes the version sheet first, so only
        // the progress sheet is shown while the download runs.
        fun startUpdateDownload(info: UpdateInfo) {
            updInfo = null
            updDownloading = true; updProgress = 0
            updScope.launch {
                try {
                    val f = withContext(Dispatchers.IO) {
                        // The callback may be called on the IO thread. It launches a new coroutine
                        // on updScope so that the progress state is written from that scope
                        // instead of from the download thread.
                        Updater.download(ctx, info) { p -> updScope.launch { updProgress = p } }
                    }
                    // 下载后校验安装包
                    val ok = withContext(Dispatchers.IO) { Updater.verifyApk(f, info) }
                    // If verification passes, install right away when permission is already
                    // granted. Otherwise keep the file in updPendingApk, which opens the
                    // authorisation sheet below.
                    if (ok) {
                        updDownloading = false
                        // Errors from starting the installer are caught here, so they show as a
                        // message instead of reaching the outer catch as a download failure.
                        if (Updater.canInstall(ctx)) {
                            // 已授权安装 → 直接拉起安装器
                            try { Updater.install(ctx, f) }
                            catch (e: Throwable) { updMsg = "无法调起安装器：${e.message}" }
                        } else {
                            // 未授权 → 先让用户去设置授权，返回后点「立即安装」
                            updPendingApk = f
                        }
                    } else {
                        // A file that fails verification is deleted on IO before the error is
                        // shown, so the next attempt starts from a fresh download.
                        withContext(Dispatchers.IO) { f.delete() }
                        updDownloading = false; updMsg = "安装包校验失败（可能下载不完整），请重试"
                    }
                } catch (e: Exception) { updDownloading = false; updMsg = "下载失败：${e.message ?: "请重试"}" }
            }
        }
        // 进入即静默检查更新
        LaunchedEffect(Unit) { runUpdateCheck(updScope, updCheckingState, updDownloadingState, updInfoState, updMsgState, true) }
        // This runs once when Root enters composition, before any user action.
        LaunchedEffect(Unit) { store.catchUpScheduled() }

        // 全局号令「记一笔」：打开输入面板。
        LaunchedEffect(store.addEntryRequest) { if (store.addEntryRequest != 0) showAdd = true }

        // 系统返回：由深到浅逐层关闭浮层，各分支互斥（深层必然盖住浅层）。
        BackHandler(enabled = crashReport != null) {   // 崩溃页 → 返回继续使用
            // CrashDismiss builds a callback, and the trailing call runs it at once. The same
            // builder is passed to CrashScreen below as its close action.
            CrashDismiss(crashApp, crashReport, crashReportState)()
        }
        // Each condition also requires every deeper layer to be closed, so at most one of these
        // handlers is enabled at a time. The update-swallowing handler is composed after them, so
        // while it is enabled it takes precedence, because the most recently composed enabled
        // BackHandler wins.
        BackHandler(enabled = crashReport == null && sheetReq != null) { sheetReq = null }
        BackHandler(enabled = crashReport == null && sheetReq == null && editing != null) { editing = null }
        BackHandler(enabled = crashReport == null && sheetReq == null && editing == null && showAdd) { showAdd = false }
        BackHandler(enabled = crashReport == null && sheetReq == null && editing == null && !showAdd && showSearch) { showSearch = false }
        BackHandler(enabled = crashReport == null && sheetReq == null && editing == null && !showAdd && !showSearch && statsFor != null) { statsFor = null }
        BackHandler(enabled = crashReport == null && sheetReq == null && editing == null && !showAdd && !showSearch && statsFor == null && editPlan) { editPlan = false }
        BackHandler(enabled = crashReport == null && sheetReq == null && editing == null && !showAdd && !showSearch && statsFor == null && !editPlan && page != null) { page = null }
        // 无浮层：先回到上一个 Tab，首页再按一次退出
        BackHandler(enabled = crashReport == null && sheetReq == null && editing == null && !showAdd && !showSearch && statsFor == null && !editPlan && page == null) {
            // Example: moving 0 → 1 → 3 leaves prevTab = 1. Back goes to 1 and clears prevTab, the
            // next back falls to 0, and the one after that reaches the exit logic.
            if (tab != 0) {
                tab = prevTab ?: 0
                prevTab = null
            } else {
                val now = System.currentTimeMillis()
                // Example: a press at t shows the toast and stores t. A press at t+1500 finishes
                // the activity. A press at t+2500 instead shows the toast again and restarts the
                // window.
                if (now - lastBackAt < 2000L) (ctx as? Activity)?.finish()
                else { lastBackAt = now; Toast.makeText(ctx, "再按一次退出", Toast.LENGTH_SHORT).show() }
            }
        }
        // 检查或下载更新期间吞掉返回
        BackHandler(enabled = crashReport == null && (updDownloading || updChecking)) { }

        // Remembered without keys, the content lambda is built once. It sees later changes only
        // through the MutableState objects passed in, not through the plain vars.
        val scaffoldContent = remember {
            RootScaffoldContent(store, tabState, editingState, showSearchState, hideFabState, statsForState,
                pageState, updScope, updCheckingState, updDownloadingState, updInfoState, updMsgState)
        }
        // Children of this Box stack in composition order, so later entries draw above earlier
        // ones: scaffold, FAB, tap sink, overlays, then the scrim.
        Box(Modifier.fillMaxSize().background(c.bg)) {
            // The tab callback ignores a tap on the current tab, so prevTab keeps pointing at a
            // different tab.
            Scaffold(
                bottomBar = { BottomBar(tab) { t -> if (t != tab) { prevTab = tab; tab = t } } },
                containerColor = c.bg,
            ) { pad -> scaffoldContent(pad) }
            // RootScaffoldContent can hide the FAB through hideFabState, for example from inside a
            // tab.
            if (!hideFab) RecordFabDraggable(store) { showAdd = true }   // 可拖拽、吸边的记一笔 FAB
            // 有浮层时垫一层吞掉点击
            if (showSearch || statsFor != null || page != null || editPlan || showAdd || editing != null) TapSink()
            // The overlays are not exclusive among themselves. When several are set, the later
            // ones in this list draw over the earlier ones, so transaction detail sits above
            // search or stats that opened it.
            if (showSearch) SearchScreen(store, { showSearch = false }, { editing = it })
            // Picking a transaction inside stats opens the detail overlay on top, and the stats
            // overlay stays underneath.
            statsFor?.let { r -> CategoryStatsScreen(store, r.categoryId, r.type, r.granularity, r.anchor, { statsFor = null }, { editing = it }) }
            if (page == "cats") CategoriesScreen(store) { page = null }
            // The settings page moves on to the theme or sync pages by replacing page, so going
            // back from them closes to the tabs, not to settings.
            if (page == "settings") SettingsScreen(store, { page = null }, { page = "theme" }, { page = "sync" })
            if (page == "sync") SyncScreen(store) { page = null }
            if (page == "theme") ThemeScreen(store) { page = null }
            if (page == "help") HelpScreen(store) { page = null }
            if (page == "privacy") PrivacyScreen(store) { page = null }
            // The first callback opens the editor to create a plan with no id. The second edits
            // the plan with the given id.
            if (page == "sched") ScheduledListScreen(store, { page = null }, { editPlanId = null; editPlan = true }, { id -> editPlanId = id; editPlan = true })
            if (editPlan) ScheduledEditScreen(store, editPlanId) { editPlan = false; editPlanId = null }
            // After a type and category are chosen, the amount sheet opens with no transaction to
            // edit. The record sheet stays open beneath it until the amount sheet's save path
            // clears it.
            if (showAdd) RecordSheet(store, { showAdd = false }, { type, cat -> sheetReq = SheetReq(null, type, cat.id) })
            // The edit callback opens the amount sheet for this transaction, using its own type
            // and category.
            editing?.let { tx -> TxDetailScreen(store, tx, { editing = null }, { t -> sheetReq = SheetReq(t, t.type, t.categoryId) }, { editing = null }) }
            // 全局浮层遮罩（淡入淡出）
            AnimatedVisibility(
                visible = SheetOverlayState.active,
                enter = fadeIn(tween(120)),
                exit = fadeOut(tween(200))
            ) { SheetScrim() }
        }
        // 崩溃页：下轮启动发现上次崩溃时整屏显示，关闭时清掉持久化记录。
        crashReport?.let { report ->
            CrashScreen(report, CrashDismiss(crashApp, report, crashReportState))
        }
        // 金额面板：Box 之外的整屏浮层。
        sheetReq?.let { req ->
            AmountSheet(store, req.editing, req.type, req.categoryId, { sheetReq = null }, { sheetReq = null },
                { sheetReq = null; showAdd = false; editing = null; tab = 0 })
        }
        // 检查中
        if (updChecking) JzSheet(onDismiss = { }, dismissible = false) {
            // This sheet appears only for manual checks, since a silent check never sets
            // updChecking. It cannot be dismissed, and back is swallowed while it shows.
            Column(Modifier.fillMaxWidth().padding(18.dp)) {
                JzText("指尖记账", 16.sp, c.textPrimary, FontWeight.SemiBold)
                Spacer(Modifier.height(10.dp))
                JzText("正在检查更新…", 14.sp, c.textSecondary)
            }
        }
        // 发现新版本（强更不可关）
        updInfo?.let { info ->
            JzSheet(onDismiss = { updInfo = null }, dismissible = !info.force) {
                // For a forced update the sheet cannot be dismissed and has no "later" button, so
                // the only way on is to start the download.
                Column(Modifier.fillMaxWidth().padding(18.dp)) {
                    JzText("发现新版本 ${info.version}", 17.sp, c.textPrimary, FontWeight.SemiBold)
                    // The forced-update notice appears only when the server marks the release as
                    // required.
                    if (info.force) {
                        Spacer(Modifier.height(4.dp))
                        JzText("该版本为必要更新，请先升级后再使用。", 12.sp, c.accent)
                    }
                    Spacer(Modifier.height(8.dp))
                    JzText(info.changelog, 14.sp, c.textSecondary)
                    Spacer(Modifier.height(18.dp))
                    Row(Modifier.fillMaxWidth()) {
                        // The "later" button just clears updInfo. The check is not repeated until
                        // the next launch or a manual check.
                        if (!info.force) {
                            JzText("稍后", 15.sp, c.textSecondary, modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).clickable { updInfo = null }.padding(vertical = 13.dp), align = TextAlign.Center)
                            Spacer(Modifier.width(10.dp))
                        }
                        // Tapping this hands the shown info to startUpdateDownload, which clears
                        // updInfo and so closes this sheet.
                        JzText("立即更新", 15.sp, c.onAccent, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(c.accent).clickable { startUpdateDownload(info) }.padding(vertical = 13.dp), align = TextAlign.Center)
                    }
                }
            }
        }
        // 下载进度
        if (updDownloading) JzSheet(onDismiss = { }, dismissible = false) {
            Column(Modifier.fillMaxWidth().padding(18.dp)) {
                JzText("正在下载新版本…", 16.sp, c.textPrimary, FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                JzText("下载完成后将拉起安装（安装包较大，请耐心等待）。", 12.sp, c.textTertiary)
                Spacer(Modifier.height(14.dp))
                // At 0% the fill uses the track colour, so nothing shows until the first progress
                // report arrives.
                JzProgressBar(if (updProgress == 0) c.divider else c.accent,
                    modifier = Modifier.fillMaxWidth().height(5.dp), track = c.divider,
                    progress = updProgress / 100f)
                Spacer(Modifier.height(6.dp))
                JzText("$updProgress%", 12.sp, c.textSecondary)
            }
        }
        // 未授权安装 → 引导系统「安装未知应用」授权，用户开启返回 App 后点「立即安装」
        updPendingApk?.let { apk ->
            JzSheet(onDismiss = { updPendingApk = null }) {
                Column(Modifier.fillMaxWidth().padding(18.dp)) {
                    JzText("需要授权：允许安装应用", 17.sp, c.textPrimary, FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    JzText("系统安装新版本需要「允许此来源安装应用」。请在打开的设置里开启本 App 的该项，再返回本页点「立即安装」。", 14.sp, c.textSecondary)
                    Spacer(Modifier.height(18.dp))
                    Row(Modifier.fillMaxWidth()) {
                        JzText("取消", 15.sp, c.textSecondary, modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).clickable { updPendingApk = null }.padding(vertical = 13.dp), align = TextAlign.Center)
                        Spacer(Modifier.width(10.dp))
                        // Opening the settings leaves this sheet in place, so the user can return
                        // to the app and tap install with the same file.
                        JzText("去开启", 15.sp, c.textSecondary, modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).clickable { Updater.openInstallSettings(ctx) }.padding(vertical = 13.dp), align = TextAlign.Center)
                        Spacer(Modifier.width(10.dp))
                        // This install button retries with the file kept from the download,
                        // without downloading again.
                        JzText("立即安装", 15.sp, c.onAccent, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(c.accent).clickable {
                            // The sheet closes only if starting the installer does not throw. On
                            // failure it stays open with no message, so the user can grant
                            // permission and try again.
                            runCatching { Updater.install(ctx, apk) }.onSuccess { updPendingApk = null }
                        }.padding(vertical = 13.dp), align = TextAlign.Center)
                    }
                }
            }
        }
        // 结果提示
        updMsg?.let { msg ->
            JzSheet(onDismiss = { updMsg = null }) {
                Column(Modifier.fillMaxWidth().padding(18.dp)) {
                    // The text is whatever the download or check path set, for example a failure
                    // reason or the "already latest" notice.
                    JzText(msg, 14.sp, c.textPrimary)
                    Spacer(Modifier.height(16.dp))
                    JzText("好的", 15.sp, c.onAccent, fontWeight = FontWeight.SemiBold, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.accent).clickable { updMsg = null }.padding(vertical = 13.dp), align = TextAlign.Center)
                }
            }
        }
    }
}

// 检查更新：静默（启动时）只在有新版本时弹；手动时显示检查中与结果。
internal fun runUpdateCheck(scope: CoroutineScope, updChecking: MutableState<Boolean>, updDownloading: MutableState<Boolean>,
                            updInfo: MutableState<UpdateInfo?>, updMsg: MutableState<String?>, silent: Boolean) {
    // A check is skipped while one is already running or a download is in progress, so two
    // overlapping runs cannot both write the shared states.
    if (updChecking.value || updDownloading.value) return
    // Only manual checks raise the checking flag, which drives the blocking sheet and the back
    // swallowing in Root.
    if (!silent) updChecking.value = true
    scope.launch {
        val res = withContext(Dispatchers.IO) { checkForUpdate() }
        // The flag is cleared before the result is handled, so the checking sheet closes before
        // any result sheet opens.
        updChecking.value = false
        when (res) {
            is CheckResult.Available -> updInfo.value = res.info
            // Example: with VERSION_NAME 2.3.1 the message reads "已经是最新版本（v2.3.1）". Silent checks
            // drop this message and failure messages alike.
            CheckResult.Latest -> if (!silent) updMsg.value = "已经是最新版本（v${BuildConfig.VERSION_NAME}）"
            is CheckResult.Failed -> if (!silent) updMsg.value = res.message
        }
    }
}

// 位置按可拖动范围内的比例保存
internal fun fracX(maxX: Float, minX: Float, x: Float) = if (maxX > minX) (x - minX) / (maxX - minX) else 0f
/**
 * Example: minY = 30, maxY = 430 and y = 230 give (230 − 30) / 400 = 0.5. When the range is empty
 * or inverted the result is 0, which avoids dividing by zero.
 */
internal fun fracY(maxY: Float, minY: Float, y: Float) = if (maxY > minY) (y - minY) / (maxY - minY) else 0f

// 底部导航。记一笔由 FAB 承载，不占 Tab 位。
@Composable
internal fun BottomBar(tab: Int, onTab: (Int) -> Unit) {
    val c = LocalJz.current
    Box(Modifier.fillMaxWidth()) {
        // The bar is drawn as a card-coloured surface with a 1 dp divider on top, separating it
        // from the page content.
        Surface(modifier = Modifier.fillMaxWidth(), color = c.card) {
        Column(Modifier) {
            Box(Modifier.fillMaxWidth().height(1.dp).background(c.divider))
            // The insets padding is applied before the height, so the 70 dp row sits above the
            // navigation bar instead of shrinking into it. RecordFabDraggable reserves the same 70
            // dp.
            Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars)
                .height(70.dp),
                verticalAlignment = Alignment.CenterVertically) {
                BarItem("明细", Remix.BILL_LINE, Remix.BILL_FILL, tab == 0, Modifier.weight(1f)) { onTab(0) }
                BarItem("统计", Remix.PIE_CHART_2_LINE, Remix.PIE_CHART_2_FILL, tab == 1, Modifier.weight(1f)) { onTab(1) }
                // The third item uses index 3, leaving 2 unused, which Root redirects back to 0.
                BarItem("我的", Remix.USER_3_LINE, Remix.USER_3_FILL, tab == 3, Modifier.weight(1f)) { onTab(3) }
            }
        }
        }
    }
}

// 可拖拽的「记一笔」FAB：长按拖动（轻点仍是记一笔），松手吸左/右边缘，位置跨次会话记忆。
@Composable
private fun RecordFabDraggable(store: AppStore, onClick: () -> Unit) {
    val c = LocalJz.current
    val d = LocalDensity.current
    // The FAB is a 56 dp circle kept at least 6 dp away from every edge of its range.
    val sizeDp = 56.dp
    val padDp = 6.dp
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val sizePx = with(d) { sizeDp.toPx() }
        val padPx = with(d) { padDp.toPx() }
        val bottomReservePx = with(d) { 70.dp.toPx() }   // 底部导航区
        val maxW = constraints.maxWidth.toFloat()
        val maxH = constraints.maxHeight.toFloat()
        val minX = padPx
        // maxOf keeps the range from inverting when the screen is narrower than the button plus
        // padding. Then the button stays at the left padding.
        val maxX = maxOf(maxW - sizePx - padPx, padPx)
        val minY = WindowInsets.statusBars.getTop(d) + padPx
        // The bottom limit removes the navigation bar inset, the 70 dp bottom bar, the button and
        // the padding. It is clamped to minY, so a very short layout pins the button to the top
        // limit.
        val maxY = maxOf(maxH - WindowInsets.navigationBars.getBottom(d) - bottomReservePx - sizePx - padPx, minY)

        // The position is keyed on the drag bounds, so after a size change it is rebuilt from the
        // stored fractions. A negative stored fraction means nothing has been saved and maps to 1,
        // the bottom-right corner. Example: fabPosX = 0.25 with minX = 16 and maxX = 336 gives x =
        // 16 + 0.25 × 320 = 96.
        val off = remember(maxX, maxY) {
            mutableStateOf(Offset(
                minX + (if (store.fabPosX < 0f) 1f else store.fabPosX) * (maxX - minX),
                minY + (if (store.fabPosY < 0f) 1f else store.fabPosY) * (maxY - minY)))
        }
        var pressed by remember { mutableStateOf(false) }
        val pScale by animateFloatAsState(if (pressed) 1.08f else 1f, label = "fabScale")

        Box(Modifier.fillMaxSize()) {
            // The offset is read inside the offset lambda, so drag updates move the button during
            // layout without recomposing it. Tap and drag are handled by two separate pointerInput
            // detectors, so a plain tap still records.
            Box(Modifier
                .offset { off.value.round() }
                .size(sizeDp)
                .shadow(if (pressed) 16.dp else 10.dp, CircleShape)
                .clip(CircleShape)
                .background(c.accent)
                .pointerInput(Unit) { detectTapGestures(onTap = { onClick() }) }
                .pointerInput(Unit) {
                    // On release the button snaps to the nearer edge, with ties going to the right
                    // edge because the comparison is strict. Example: minX = 16, maxX = 300 and x
                    // = 150 give 134 < 150, so it snaps left. The snapped position is then saved
                    // as fractions. Cancelling a drag leaves the button where it is and saves
                    // nothing.
                    detectDragGesturesAfterLongPress(
                        onDragStart = { pressed = true },
                        onDragEnd = {
                            pressed = false
                            val p = off.value
                            val x = if (p.x - minX < maxX - p.x) minX else maxX
                            off.value = Offset(x, p.y)
                            store.setFabPos(fracX(maxX, minX, x), fracY(maxY, minY, p.y))
                        },
                        onDragCancel = { pressed = false },
                        onDrag = { change, drag ->
                            change.consume()
                            val p = off.value
                            off.value = Offset((p.x + drag.x).coerceIn(minX, maxX), (p.y + drag.y).coerceIn(minY, maxY))
                        })
                },
                contentAlignment = Alignment.Center) {
                // The size is converted from dp, so the glyph keeps its size inside the fixed 56
                // dp circle even when the system font scale changes.
                val fontSize = with(LocalDensity.current) { 23.dp.toSp() }
                val lineHeight = with(LocalDensity.current) { 23.dp.toSp() } * 1.05f
                // Turning off font padding, together with the tight line height, keeps the single
                // glyph centred in the circle.
                Text("记", softWrap = false, maxLines = 1,
                    style = TextStyle(color = Color.White, fontSize = fontSize, fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center, lineHeight = lineHeight,
                        platformStyle = PlatformTextStyle(includeFontPadding = false)))
            }
        }
    }
}

@Composable
private fun BarItem(label: String, lineCode: Int, fillCode: Int, selected: Boolean,
                    modifier: Modifier, onClick: () -> Unit) {
    val c = LocalJz.current
    // 选中项略放大
    val iconScale = if (selected) 1.1f else 1.0f
    // Unselected items use the secondary text colour at 85% alpha. Icon and label share the
    // colour.
    val color = if (selected) c.accent else c.textSecondary.copy(alpha = 0.85f)
    // 始终显示文字（选中更重）；非选中层次交给颜色/填充图标，不靠隐藏标签。
    Column(
        modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null, onClick = onClick)
            .padding(top = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.scale(iconScale)) {
            // The selected item shows the filled icon and the others the line icon, so selection
            // is visible even without colour.
            RmxIcon(if (selected) fillCode else lineCode, 22.dp, color)
        }
        Spacer(Modifier.height(4.dp))
        Text(label, color = color, fontSize = 10.5.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold)
    }
}

// 更新弹层里的一段文字。
@Composable
private fun JzText(text: String, size: TextUnit, color: Color, fontWeight: FontWeight? = null,
                   modifier: Modifier = Modifier, align: TextAlign? = null) {
    // A null weight or alignment is passed through, so Text keeps its own defaults for them.
    Text(text, modifier, color = color, fontSize = size, fontWeight = fontWeight, textAlign = align)
}

// 下载进度条：[track] 底色上按 [progress]（0..1）画一段 [color]。
@Composable
private fun JzProgressBar(color: Color, modifier: Modifier = Modifier, track: Color, progress: Float) {
    // The clip comes before the background, so both the track and the fill get the rounded
    // corners.
    Box(modifier.clip(RoundedCornerShape(3.dp)).background(track)) {
        // Progress is clamped before it sets the width, so an out-of-range value such as 1.3 fills
        // the bar exactly, and a negative value shows no fill.
        Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().background(color))
    }
}
