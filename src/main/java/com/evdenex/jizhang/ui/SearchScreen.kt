/*
 * Renders a transaction search screen in Compose, where typed text goes into `query` and, after
 * 250 ms without a change, into `applied`, whose trimmed value drives a cached
 * `store.dao.searchTxs` lookup. Results are totalled and grouped by day, newest first, then drawn
 * as day blocks of rows with highlighted matches. With no keyword the screen shows recent searches
 * and the most used categories instead. History lives in the store; `commit` and `runQuery` write
 * to it and reload it into the shared `historyState`, so the screen and chip helpers see the same
 * list.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evdenex.jizhang.crash.Trace
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.Dates
import com.evdenex.jizhang.util.Money
import com.evdenex.jizhang.util.SearchQuery

import kotlinx.coroutines.delay

import java.time.LocalDate

@Composable
fun SearchScreen(store: AppStore, onBack: () -> Unit, onOpenDetail: (Tx) -> Unit) {
    val g = LocalJz.current
    // ver is a remember key below, so the category map, results and top categories are rebuilt
    // whenever it differs from the previous composition.
    val ver = store.dataVersion
    val askFocus = remember { FocusRequester() }

    // The holder is kept as a MutableState, not only a delegate, because the chip helpers and
    // runQuery receive it and write the value directly.
    val queryState = remember { mutableStateOf("") }
    var query by queryState   // 输入框即时值
    val appliedState = remember { mutableStateOf("") }
    var applied by appliedState  // 去抖后真正生效的关键字
    var range by remember { mutableStateOf(0) }
    // Initial history is read from the store once; later changes come from commit or the clear
    // action writing this holder.
    val historyState = remember { mutableStateOf(store.recentSearches()) }
    var history by historyState

    // Runs once on first composition; runCatching swallows any exception requestFocus throws, such
    // as when the requester is not attached yet.
    LaunchedEffect(Unit) { runCatching { askFocus.requestFocus() } }
    // 去抖：停止输入 ~250ms 再提交
    LaunchedEffect(query) {
        // Each change of query cancels the running effect and starts a new one, so typing "a",
        // "ab", "abc" less than 250 ms apart applies only "abc". The inequality check skips the
        // delay when clear or runQuery has already set both values equal.
        if (query != applied) { delay(250); applied = query }
    }

    // Trimming makes whitespace-only input count as no query, so the empty state stays visible.
    val keyword = applied.trim()
    val hasQuery = keyword.isNotEmpty()
    val cats = remember(ver) { store.dao.categories().associateBy { it.id } }

    // range is the selected segment index (0, 1 or 2 from the tabs below); SearchQuery decides
    // which transaction type each index maps to.
    val type = SearchQuery.typeForSegment(range)
    // Without a keyword no DAO call is made; the list is recomputed only when the data version,
    // keyword or type changes.
    val results = remember(ver, keyword, type, hasQuery) {
        if (!hasQuery) emptyList() else store.dao.searchTxs(keyword.ifEmpty { null }, type, null, null, null, null)
    }
    // Sums are in cents over all results; a transaction whose type is neither EXPENSE nor INCOME
    // adds to neither total but still counts in results.size.
    val totalExpense = remember(results) { results.filter { it.type == TxType.EXPENSE }.sumOf { it.amountCents } }
    val totalIncome = remember(results) { results.filter { it.type == TxType.INCOME }.sumOf { it.amountCents } }
    // groupBy keeps the result order inside each day, and days are sorted by epoch day descending;
    // results on days 19800, 19802, 19800 become [(19802, [b]), (19800, [a, c])].
    val groups = remember(results) { results.groupBy { it.dateEpochDay }.toList().sortedByDescending { it.first } }
    // Counts whose category id is missing from cats are dropped before take(10), so up to ten
    // known categories are shown.
    val topCats = remember(ver, cats) {
        store.dao.categoryCounts().mapNotNull { (id, cnt) -> cats[id]?.let { it to cnt } }.take(10)
    }

    Column(
        Modifier.fillMaxSize().background(g.bg)
            .windowInsetsPadding(WindowInsets.statusBars).windowInsetsPadding(WindowInsets.navigationBars)
    ) {
        // 顶栏：返回 + 搜索框
        SearchTopBar(query, { query = it }, onClear = { query = ""; applied = "" }, onBack = { Trace.log("搜索页 返回"); onBack() }, askFocus) { applied = query; commit(store, historyState, query) }

        if (!hasQuery) {
            // 空态：最近搜索 + 常用分类
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)) {
                if (history.isNotEmpty()) {
                    // Clears the store and also empties the local list, so the section disappears
                    // at once without reading the store again.
                    SearchSection(title = "最近搜索", trailing = "清空", onTrailing = { store.clearRecentSearches(); history = emptyList() }) {
                        FlowChips { SearchRecentChips(historyState, queryState, appliedState, store)() }
                    }
                }
                if (topCats.isNotEmpty()) {
                    SearchSection(title = "常用分类") {
                        FlowChips { SearchCategoryChips(topCats, queryState, appliedState, store, historyState)() }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Text("搜索历史只存在本机，最多留 10 条 · 关键字匹配备注或分类名", Modifier.padding(horizontal = 18.dp), color = g.textSecondary, fontSize = 11.5.sp)
            }
        } else {
            // 分段
            SegmentTabs(listOf("全部", "支出", "收入"), range, { range = it }, Modifier.padding(horizontal = 16.dp).padding(top = 8.dp))
            Spacer(Modifier.height(10.dp))
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Kept to a single line with ellipsis, so long totals are cut rather than
                // wrapping.
                Text(
                    "命中 ${results.size} 条 · 支出合计 ¥${Money.format(totalExpense)} · 收入合计 ¥${Money.format(totalIncome)}",
                    color = g.textSecondary, fontSize = 12.sp, maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Spacer(Modifier.height(6.dp))

            if (results.isEmpty()) {
                SearchEmpty(keyword)
            } else {
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), contentPadding = PaddingValues(bottom = 16.dp)) {
                    // One lazy item per day group, keyed by SearchDayKey of the group pair, so
                    // items keep their identity when results change.
                    items(groups.size, key = { SearchDayKey(groups[it]) }) { i ->
                        SearchItemsContent(groups, cats, keyword, onOpenDetail, queryState, store, historyState)(this, i)
                    }
                }
            }
        }
    }
}

@Composable
private fun SearchTopBar(
    query: String, onQuery: (String) -> Unit, onClear: () -> Unit, onBack: () -> Unit,
    askFocus: FocusRequester, onSearch: () -> Unit
) {
    val g = LocalJz.current
    // With indication set to null, tapping anywhere in the rounded field box focuses the text
    // field without a ripple.
    val src = remember { MutableInteractionSource() }
    Row(
        Modifier.fillMaxWidth().padding(start = 12.dp, end = 16.dp, top = 8.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 返回箭头
        RoundIconBtn(Remix.ARROW_LEFT_S_LINE, onBack, tint = g.textPrimary, bg = Color.Transparent, size = 40.dp)
        Spacer(Modifier.width(6.dp))
        // 搜索输入框
        Box(
            Modifier.weight(1f).height(42.dp).clip(RoundedCornerShape(13.dp)).background(g.fieldBg)
                .clickable(interactionSource = src, indication = null) { askFocus.requestFocus() }
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // 搜索图标
                RmxIcon(Remix.SEARCH_LINE, 16.dp, g.textSecondary)
                Spacer(Modifier.width(8.dp))
                Box(Modifier.weight(1f)) {
                    // The placeholder sits under the text field in the same Box and is drawn only
                    // while query is empty.
                    if (query.isEmpty()) Text("搜备注、分类", color = g.textSecondary, fontSize = 13.5.sp)
                    BasicTextField(
                        value = query, onValueChange = onQuery,
                        modifier = Modifier.fillMaxWidth().focusRequester(askFocus),
                        textStyle = TextStyle(color = g.textPrimary, fontSize = 13.5.sp),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                        cursorBrush = SolidColor(g.accent)
                    )
                }
                // The clear button exists only while there is text to clear.
                if (query.isNotEmpty()) {
                    Spacer(Modifier.width(6.dp))
                    Box(
                        Modifier.size(16.dp).clip(CircleShape).background(g.textSecondary.copy(alpha = 0.5f)).clickable(onClick = onClear),
                        contentAlignment = Alignment.Center
                    ) { RmxIcon(Remix.CLOSE_LINE, 11.dp, Color.White) }
                }
            }
        }
    }
}

@Composable
private fun SearchSection(title: String, trailing: String? = null, onTrailing: (() -> Unit)? = null, content: @Composable () -> Unit) {
    val g = LocalJz.current
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(top = 16.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = g.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            // The trailing action is drawn only when both its label and its handler are given.
            if (trailing != null && onTrailing != null) {
                Text(trailing, Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onTrailing).padding(horizontal = 6.dp, vertical = 3.dp), color = g.accent, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(10.dp))
        content()
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowChips(content: @Composable () -> Unit) {
    // 换行排列 chip
    FlowRow(Modifier.fillMaxWidth()) { content() }
}

@Composable
internal fun FilterChipBtn(label: String, selected: Boolean, onClick: () -> Unit) {
    val g = LocalJz.current
    val src = remember { MutableInteractionSource() }
    // The end and bottom padding comes before clip and clickable, so it spaces chips apart in a
    // flow row without enlarging the tap area; RoundedCornerShape(50) is a 50 percent corner,
    // giving a pill shape.
    Box(
        Modifier.padding(end = 8.dp, bottom = 8.dp).clip(RoundedCornerShape(50))
            .background(if (selected) g.accentSoft else g.card)
            .clickable(interactionSource = src, indication = null, onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 8.dp)
    ) {
        Text(label, color = if (selected) g.accent else g.textPrimary, fontSize = 12.5.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
    }
}

@Composable
internal fun SearchDayBlock(date: LocalDate, list: List<Tx>, cats: Map<Long, Category>, keyword: String, onTx: (Tx) -> Unit) {
    val g = LocalJz.current
    // Header colours are fixed per theme mode, read from isDark, rather than taken from the
    // palette.
    val dateColor = Color(if (g.isDark) 0xFFA6ADBA else 0xFF5B6472)
    val sumColor = Color(if (g.isDark) 0xFF7A8290 else 0xFF98A0AC)
    val expense = list.filter { it.type == TxType.EXPENSE }.sumOf { it.amountCents }
    val income = list.filter { it.type == TxType.INCOME }.sumOf { it.amountCents }

    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 4.dp, top = 12.dp, end = 4.dp, bottom = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Month and day are zero-padded, so 7 March renders as "03月07日".
            Text("${"%02d".format(date.monthValue)}月${"%02d".format(date.dayOfMonth)}日", color = dateColor, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(3.dp))
            Text(Dates.weekdayCnFull(date), color = sumColor, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            // Shows the day's expense and income totals joined by " · ", leaving out any that are
            // zero; with both zero it falls back to the count, such as "3 笔".
            val summary = buildString {
                if (expense > 0) append("支出 ¥${Money.format(expense)}")
                if (income > 0) { if (isNotEmpty()) append(" · "); append("收入 ¥${Money.format(income)}") }
                if (isEmpty()) append("${list.size} 笔")
            }
            Text(summary, color = sumColor, fontSize = 12.sp)
        }
        JzCard(Modifier.fillMaxWidth(), 18.dp) {
            Column {
                list.forEachIndexed { idx, t ->
                    val cat = cats[t.categoryId]
                    // A missing category falls back to icon key "other" and name "未分类"; every row
                    // but the first draws a divider above it.
                    SearchResultRow(t, cat?.iconKey ?: "other", cat?.name ?: "未分类", keyword, showDivider = idx > 0, onClick = SearchDayBlockTxClick(onTx, t))
                }
            }
        }
    }
}

@Composable
private fun SearchResultRow(t: Tx, catIcon: String, catName: String, keyword: String, showDivider: Boolean, onClick: () -> Unit) {
    val g = LocalJz.current
    // With a blank note the category name becomes the main text, and the side label below is then
    // hidden so the name is not shown twice.
    val mainText = t.note.ifBlank { catName }
    // Highlighting is rebuilt only when the text or keyword changes.
    val hi = remember(mainText, keyword) { highlightText(mainText, keyword, g.accent) }
    val catHi = remember(catName, keyword) { highlightText(catName, keyword, g.accent) }
    Column(Modifier.fillMaxWidth()) {
        if (showDivider) Box(Modifier.fillMaxWidth().padding(start = 16.dp).height(1.dp).background(g.divider))
        Row(
            Modifier.fillMaxWidth().heightIn(min = 45.dp).clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CatCircle(catIcon, size = 32.dp)
            Spacer(Modifier.width(10.dp))
            Text(hi, Modifier.weight(1f), color = g.textPrimary, fontSize = 14.5.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (t.note.isNotBlank()) {
                Spacer(Modifier.width(8.dp))
                Text(catHi, color = g.textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Spacer(Modifier.width(10.dp))
            // Any type other than EXPENSE gets a "+" sign and the income colour.
            val sign = if (t.type == TxType.EXPENSE) "-" else "+"
            val amtColor = if (t.type == TxType.EXPENSE) g.textPrimary else g.income
            // The "tnum" font feature asks for tabular digits, so amounts line up across rows.
            Text("$sign${Money.format(t.amountCents)}", color = amtColor, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold, style = LocalTextStyle.current.copy(fontFeatureSettings = "tnum"))
        }
    }
}

@Composable
private fun SearchEmpty(keyword: String) {
    val g = LocalJz.current
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.size(56.dp).clip(CircleShape).background(g.card), contentAlignment = Alignment.Center) {
                RmxIcon(Remix.SEARCH_LINE, 26.dp, g.textSecondary.copy(alpha = 0.6f))
            }
            Spacer(Modifier.height(14.dp))
            // The fallback wording is used only when the keyword is empty.
            Text("没有找到「${keyword.ifEmpty { "该条件" }}」相关记录", Modifier.padding(horizontal = 32.dp), color = g.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(6.dp))
            Text("试试只搜一两个字，或换个分类名", color = g.textSecondary, fontSize = 12.sp)
        }
    }
}

/** Records [q] among the recent searches (trimmed; empty input is not saved) and refreshes [recent]. */
internal fun commit(store: AppStore, recent: MutableState<List<String>>, q: String) {
    val s = q.trim()
    if (s.isEmpty()) return
    store.addRecentSearch(s)
    // The list is reloaded from the store after adding, so what is shown matches whatever the
    // store keeps rather than a local guess.
    recent.value = store.recentSearches()
}

/**
 * Setting query and applied to the same trimmed term skips the debounce, since the effect sees
 * them equal, and commit records the term in history.
 */
internal fun runQuery(query: MutableState<String>, applied: MutableState<String>, store: AppStore, recent: MutableState<List<String>>, term: String) {
    val q = term.trim(); query.value = q; applied.value = q; commit(store, recent, q)
}

private fun highlightText(text: String, keyword: String, accent: Color): AnnotatedString =
    buildAnnotatedString {
        // Ranges are inclusive IntRanges; each is turned into an exclusive end capped at the text
        // length, and they are expected in ascending, non-overlapping order.
        val ranges = SearchQuery.highlightRanges(text, keyword)
        // With no match the text is appended unstyled.
        if (ranges.isEmpty()) { append(text); return@buildAnnotatedString }
        var cursor = 0
        for (r in ranges) {
            val start = r.first
            val end = (r.last + 1).coerceAtMost(text.length)
            // The unmatched gap before a match is appended plain; for "午饭外卖" with range 0..1 there
            // is no gap, "午饭" is bolded, and "外卖" is appended after the loop.
            if (start > cursor) append(text.substring(cursor, start))
            withStyle(SpanStyle(color = accent, fontWeight = FontWeight.Bold)) { append(text.substring(start, end)) }
            cursor = end
        }
        if (cursor < text.length) append(text.substring(cursor))
    }
