/*
 * Screen state is split between data and transient UI state. The data is keyed on the store's
 * dataVersion and monthStartDay: a change in either reloads the months, the categories and the set
 * of months that have data. viewMonth is the newest month shown, and loaded grows toward older
 * months as the list nears its end. Each loaded month becomes a MonthData, which is flattened into
 * day groups for the list and into transactions for select-all. Transient state (the open swipe
 * row, the selection map, inline edits and sheet visibility) lives in MutableStates passed to
 * DetailLazyListContent and to the action objects. Batch edits write through store.dao and
 * store.bump, and deletions go through deleteWithUndo.
 */
package com.evdenex.jizhang.ui

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.BatchPick
import com.evdenex.jizhang.util.Granularity
import com.evdenex.jizhang.util.Money
import com.evdenex.jizhang.util.MonthPeriod
import com.evdenex.jizhang.util.MonthView
import com.evdenex.jizhang.util.Stats
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * 明细首页：月份头（本期支出/收入），按日分组的流水，滚到底附近自动加载更早的月份，
 * 点月份跳转。左滑删除可撤销；长按多选后批量改分类、移除标签、删除；
 * 点备注/金额就地修改。
 */
@Composable
fun HomeScreen(
    store: AppStore,
    onOpenTx: (Tx) -> Unit,
    onSearch: () -> Unit,
    onFabHidden: (Boolean) -> Unit = FabHiddenNoOp,
) {
    val c = LocalJz.current
    val ctx = LocalContext.current
    // Key for the remembers below; when it changes, every query keyed on ver runs again.
    val ver = store.dataVersion
    val startDay = store.monthStartDay
    // Captured once while this composable stays in the composition, so today does not advance past
    // midnight until the screen is recreated.
    val today = remember { LocalDate.now() }
    // 最上面的月份：默认本期，月份选择器可跳转
    var viewMonth by remember(startDay) { mutableStateOf(MonthPeriod.keyOf(today, startDay)) }
    // 已加载的月份（新 → 旧）
    var loaded by remember(viewMonth) { mutableStateOf(listOf(viewMonth)) }
    // Scans every distinct day in the database and reduces them to the months that hold records.
    // Both the month picker and loadOlder use this set.
    val withData = remember(ver, startDay) { MonthView.monthsWithData(store.dao.distinctDayValues(), startDay) }
    // Every loaded month is queried again whenever ver, loaded or startDay changes, so the cost
    // grows with the number of months scrolled through.
    val months = remember(ver, loaded, startDay) { loaded.map { loadMonth(store, it, startDay) } }
    val cats = remember(ver) { store.dao.categories().associateBy { it.id } }
    val groups = remember(months) { months.flatMap { it.groups } }
    val loadedTxs = remember(groups) { groups.flatMap { it.txs } }
    // loaded always starts from listOf(viewMonth) and only has months appended, so it is never
    // empty. first() is therefore the top month, whose totals fill the hero card.
    val head = months.first()

    // Id of the row currently swiped open, or null when none is open; only one row can be open at
    // a time.
    val openRowId = remember { mutableStateOf<Long?>(null) }
    val selecting = remember { mutableStateOf(false) }
    // Maps id to Tx, so batch actions can read types and values without querying again.
    val picked = remember { mutableStateOf<Map<Long, Tx>>(emptyMap()) }
    val noteEditId = remember { mutableStateOf<Long?>(null) }
    val amountEdit = remember { mutableStateOf<Tx?>(null) }
    val showMonthPicker = remember { mutableStateOf(false) }
    val pickCategorySheet = remember { mutableStateOf(false) }
    val pickTagSheet = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    val pickedIds = picked.value.keys

    // 多选时藏起记一笔按钮；离开本页时恢复
    DisposableEffect(selecting.value) {
        // Runs on entering selection and again on leaving it, passing the new value each time.
        onFabHidden(selecting.value)
        SelectingDisposable(onFabHidden)
    }
    // While selecting, Back leaves selection mode instead of leaving the screen.
    BackHandler(enabled = selecting.value) { exitSelect(selecting, picked) }

    // 滚到接近底部：往前找下一个有记录的月份加载
    val loadOlder: () -> Unit = {
        val earliest = withData.minOrNull()
        val next = if (earliest == null) null else MonthView.nextLoadableMonth(loaded.last(), earliest, withData)
        if (next != null) loaded = loaded + next
    }
    // loadOlder appends the month that MonthView.nextLoadableMonth finds after loaded.last(),
    // bounded by the earliest month with data. With no data at all it does nothing.
    // rememberUpdatedState lets the long-running collector always call the latest lambda, whose
    // captured loaded and withData would otherwise be stale.
    val loadOlderCb = rememberUpdatedState(loadOlder)
    // Restarts on a jump too: the new month's (index, count) may equal the old one's, and
    // distinctUntilChanged would hold it back.
    LaunchedEffect(listState, viewMonth) {
        // Repeated values are dropped, so scrolling within the same visible range does not trigger
        // a load again.
        snapshotFlow(VisibleRangeInfo(listState)).distinctUntilChanged().collect(LoadOlderCollector(loadOlderCb))
    }

    Box(Modifier.fillMaxSize().background(c.bg)) {
        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars)) {
            if (selecting.value) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Cancelling leaves selection mode and clears the picks without changing any
                    // record.
                    Text("取消", Modifier.clickable(onClick = ExitSelectAction(selecting, picked)), color = c.accent, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                    Text("已选 ${picked.value.size} 笔", Modifier.weight(1f), color = c.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    // Only loaded transactions count, so "全选" picks rows from the months loaded so
                    // far, not from older ones.
                    Text(if (BatchPick.allPicked(loadedTxs, pickedIds)) "全不选" else "全选", Modifier.clickable(onClick = ToggleAllAction(loadedTxs, picked)), color = c.accent, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                Row(
                    Modifier.fillMaxWidth().padding(start = 18.dp, end = 16.dp, top = 10.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The title is built from the end date of viewMonth's range. With a custom
                    // start day, a period can span two calendar months.
                    PeriodChip(Stats.title(Granularity.MONTH, MonthPeriod.range(viewMonth, startDay).second, startDay), onClick = ShowMonthPickerAction(showMonthPicker))
                    Spacer(Modifier.weight(1f))
                    RoundIconBtn(Remix.SEARCH_LINE, onSearch)
                }
            }
            // 本期合计：皮肤渐变 + 图案
            val hero = heroPalette()
            SkinHero(Modifier.padding(horizontal = 16.dp).clip(RoundedCornerShape(22.dp))) {
                Row(Modifier.fillMaxWidth().padding(16.dp)) {
                    MonthTotal("支出", head.expense, Modifier.weight(1f), hero)
                    MonthTotal("收入", head.income, Modifier.weight(1f), hero)
                    // Balance can be negative: income 5000 and expense 8000 cents show -3000.
                    MonthTotal("结余", head.income - head.expense, Modifier.weight(1f), hero)
                }
            }
            // Emptiness is judged by the top month alone, so the empty-month hint depends only on
            // head, not on older loaded months.
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(bottom = FabRoom),
                content = DetailLazyListContent(
                    head.groups.isEmpty(), groups, cats, openRowId.value != null, pickedIds, onOpenTx,
                    openRowId, selecting, picked, noteEditId, store, scope, snackbar, amountEdit,
                ),
            )
            if (selecting.value) {
                Row(Modifier.fillMaxWidth().background(c.card).padding(vertical = 12.dp)) {
                    // A null uniformType means the picked records mix types. The category sheet
                    // opens only when every picked record shares one type.
                    BatchButton("改分类", Modifier.weight(1f)) {
                        if (picked.value.isEmpty()) return@BatchButton
                        // 支出与收入的分类不通用
                        if (BatchPick.uniformType(picked.value.values) == null) Toast.makeText(ctx, "支出和收入不能一起改分类", Toast.LENGTH_SHORT).show()
                        else pickCategorySheet.value = true
                    }
                    BatchButton("移除标签", Modifier.weight(1f)) { if (picked.value.isNotEmpty()) pickTagSheet.value = true }
                    BatchButton("删除", Modifier.weight(1f)) {
                        // The list is copied before exitSelect clears picked, so the delete and
                        // its undo keep the batch.
                        val txs = picked.value.values.toList()
                        if (txs.isEmpty()) return@BatchButton
                        deleteWithUndo(store, scope, openRowId, snackbar, txs)
                        exitSelect(selecting, picked)
                    }
                }
            }
        }
        // Above the 记 FAB at its start place.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(bottom = FabRoom))
    }

    // Picking a month resets loaded, because loaded is keyed on viewMonth. It also restarts the
    // load-older collector, and the list scrolls back to the top.
    if (showMonthPicker.value) {
        MonthPickerSheet(viewMonth, today, withData, startDay, onPick = { ym ->
            viewMonth = ym
            showMonthPicker.value = false
            scope.launch { listState.scrollToItem(0) }
        }, onDismiss = { showMonthPicker.value = false })
    }
    // Saving may change the date, so the record can move to another day group or month once bump
    // triggers a reload.
    amountEdit.value?.let { tx ->
        InlineAmountSheet(tx, cats[tx.categoryId]?.name ?: "未分类", onSave = { cents, day ->
            store.dao.updateTx(tx.copy(amountCents = cents, dateEpochDay = day))
            store.bump()
            amountEdit.value = null
        }, onDismiss = { amountEdit.value = null })
    }
    if (pickCategorySheet.value) {
        // Falls back to type 0 when the picked records no longer share one type.
        val type = BatchPick.uniformType(picked.value.values) ?: 0
        val list = remember(ver, type) { store.dao.categories(type) }
        JzSheet(onDismiss = { pickCategorySheet.value = false }) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
                Text("改分类", color = c.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                FlowRow(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    list.forEach { cat ->
                        Column(
                            Modifier.width(72.dp).clickable(onClick = ApplyCategoryAction(store, pickedIds, cat, pickCategorySheet, selecting, picked)),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            CatCircle(cat.iconKey, size = 44.dp)
                            Spacer(Modifier.height(5.dp))
                            Text(cat.name, color = c.textSecondary, fontSize = 11.5.sp, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
    if (pickTagSheet.value) {
        // Union of the tags on all picked records, with duplicates removed by id; a tag appears if
        // any picked record carries it.
        val tags = remember(ver, pickedIds) { store.dao.txTagsMap(pickedIds.toList()).values.flatten().distinctBy { it.id } }
        JzSheet(onDismiss = { pickTagSheet.value = false }) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
                Text("移除标签", color = c.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // The tag list stays empty and only this message shows when no picked record has a
                // tag.
                if (tags.isEmpty()) Text("所选记录没有标签", Modifier.padding(vertical = 12.dp), color = c.textSecondary, fontSize = 13.sp)
                tags.forEach { t ->
                    Text(
                        "#${t.name}",
                        Modifier.fillMaxWidth().clickable(onClick = RemoveTagAction(store, pickedIds, t, pickTagSheet, selecting, picked)).padding(vertical = 12.dp),
                        color = c.textPrimary, fontSize = 14.5.sp,
                    )
                }
            }
        }
    }
}

/** 页底给记一笔 FAB（默认在右下角）留出的空间：明细列表、撤销条、统计页。 */
internal val FabRoom = 96.dp

/** 一个月的流水按日分组（新 → 旧）与当月合计。 */
private fun loadMonth(store: AppStore, ym: YearMonth, startDay: Int): MonthData {
    // s and e bound the period that starts on startDay, which may cross a calendar month boundary.
    val (s, e) = MonthView.monthRange(ym, startDay)
    // groupBy keeps first-seen order, so the day groups follow the order in which txsInRange
    // returns rows.
    val groups = store.dao.txsInRange(s, e).groupBy { it.dateEpochDay }
        .map { (day, list) -> DayGroup(LocalDate.ofEpochDay(day), list) }
    // Month totals are the sums of the per-day expense and income.
    return MonthData(groups, groups.sumOf { it.expense }, groups.sumOf { it.income })
}

/** 合计格：标题 + ¥金额（明细页月合计、统计页周期合计）；[hero] 给出皮肤面上的字色。 */
@Composable
internal fun MonthTotal(label: String, cents: Long, modifier: Modifier, hero: HeroPalette? = null) {
    val c = LocalJz.current
    Column(modifier) {
        // Without a hero palette, the plain theme text colours are used, as on screens without the
        // skin surface.
        Text(label, color = hero?.onHeroSoft ?: c.textSecondary, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Text("¥${Money.format(cents)}", color = hero?.onHero ?: c.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
private fun BatchButton(label: String, modifier: Modifier, onClick: () -> Unit) {
    val c = LocalJz.current
    // The click area covers the whole weighted cell, not just the text.
    Text(label, modifier.clickable(onClick = onClick).padding(vertical = 6.dp), color = c.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
}

/** 当月没有记录时放在列表最上面的占位 */
@Composable
internal fun EmptyMonthHint() {
    // Shares the generic empty-hint style with a month-specific message.
    EmptyHint("这个月还没有记账")
}

/** 删一笔或多选的一批：先删再弹 snackbar；点撤销放回，否则过期后清掉照片。 */
internal fun deleteWithUndo(
    store: AppStore,
    scope: CoroutineScope,
    openRowIdState: MutableState<Long?>,
    snackbarHostState: SnackbarHostState,
    txs: List<Tx>,
) {
    // Closes any open swipe row so that no removed row stays open.
    openRowIdState.value = null
    // 上一批的撤销窗口就此结束
    snackbarHostState.currentSnackbarData?.dismiss()
    // The previous pending batch is committed before this batch is deleted.
    store.commitPendingDelete()
    store.deleteTxs(txs)
    scope.launch {
        // showSnackbar suspends until the action is tapped or the snackbar times out or is
        // dismissed. Any result other than ActionPerformed, including a dismissal by the next
        // deletion, commits this batch by its first record.
        val r = snackbarHostState.showSnackbar("已删除 ${txs.size} 笔", actionLabel = "撤销", duration = SnackbarDuration.Short)
        // commitDelete 只清仍挂着的这一批：被下一次删除顶掉的 snackbar 不会清掉新一批
        if (r == SnackbarResult.ActionPerformed) store.undoDelete() else store.commitDelete(txs.first())
    }
}

/** 退出多选并清空已选 */
internal fun exitSelect(selecting: MutableState<Boolean>, picked: MutableState<Map<Long, Tx>>) {
    // The picks are cleared together with the flag, so selection mode never opens with old picks.
    selecting.value = false
    picked.value = emptyMap()
}

/**
 * 行内输入框：出现即获焦点，键盘「完成」提交；键盘弹出过后又收起则不提交、直接结束（[ImeVisibilityCollector]）。
 */
@Composable
internal fun InlineTextField(
    value: String,
    onCommit: (String) -> Unit,
    onExit: () -> Unit,
    filter: (String) -> Boolean = InlineTextFieldFilter,
    imeVisible: () -> Boolean = ImeVisibleProvider,
) {
    val c = LocalJz.current
    // The cursor starts at the end of the text. This state is not keyed on value, so later changes
    // to value do not reset what the user typed.
    val tfv = remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // Guards against a second commit when Done is followed by the keyboard hiding.
    val finished = remember { mutableStateOf(false) }
    val everIme = remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    // runCatching stops a focus request made before the requester is attached from crashing the
    // composition.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    LaunchedEffect(Unit) {
        // Emits on every change in keyboard visibility for as long as the field stays composed.
        snapshotFlow(imeVisible).collect(ImeVisibilityCollector(finished, everIme, onCommit, onExit, tfv))
    }
    BasicTextField(
        value = tfv.value,
        onValueChange = { if (filter(it.text)) tfv.value = it },
        modifier = Modifier.fillMaxWidth().focusRequester(focus),
        textStyle = TextStyle(color = c.textPrimary, fontSize = 12.sp),
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { finish(finished, onCommit, onExit, tfv, commit = true) }),
        cursorBrush = SolidColor(c.accent),
    )
}

/** 结束行内编辑（只结束一次）：[commit] 为 true 时先提交当前文字。 */
internal fun finish(
    finished: MutableState<Boolean>,
    onCommit: (String) -> Unit,
    onExit: () -> Unit,
    tfv: MutableState<TextFieldValue>,
    commit: Boolean,
) {
    // Any later call returns here, so onCommit and onExit each run at most once.
    if (finished.value) return
    finished.value = true
    // Commits before exiting, so onExit can remove the field after the text has been saved.
    if (commit) onCommit(tfv.value.text)
    onExit()
}
