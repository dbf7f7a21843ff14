/*
 * Shows the statistics of one category and one transaction type over a week, month or year.
 * CategoryStatsScreen owns the chosen granularity and anchor date. It draws a top bar with
 * PeriodPicker and the tabs, and below them a three-page HorizontalPager whose page index is the
 * Granularity ordinal. Each page is a CatStatsPageBody that queries store.dao itself, caching
 * results with remember keyed on store.dataVersion and its period. Two LaunchedEffects keep the
 * tabs and the swipe position in step. PeriodPicker opens month, year or week sheets built from
 * the days that have records and only hands back a new anchor. CatTxRowItem draws one ranking row
 * that opens the transaction detail.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.Granularity
import com.evdenex.jizhang.util.Money
import com.evdenex.jizhang.util.MonthPeriod
import com.evdenex.jizhang.util.MonthView
import com.evdenex.jizhang.util.Stats
import com.evdenex.jizhang.util.StatsLine
import java.time.LocalDate

/** 单分类统计页：周/月/年切换，单分类趋势 + 占比 + 该分类内的分账，点分账进详情。 */
@Composable
fun CategoryStatsScreen(
  store: AppStore,
  categoryId: Long,
  type: Int,                          // 0=支出 1=收入
  initialGranularity: Granularity,    // 周/月/年
  initialAnchor: LocalDate,           // 锚点日期
  onBack: () -> Unit,
  onOpenDetail: (Tx) -> Unit
) {
  val j = LocalJz.current
  val dataVersion = store.dataVersion
  // granularity and anchor are remembered without keys, so they take initialGranularity and
  // initialAnchor only once. Later changes to those parameters do not reset them.
  var granularity by remember { mutableStateOf(initialGranularity) }
  var anchor by remember { mutableStateOf(initialAnchor) }

  // dataVersion 作 key：数据变化后分类名同步刷新
  val category = remember(dataVersion, categoryId) {
    // The lookup reruns when dataVersion or categoryId changes, so a renamed category shows its
    // new name.
    store.dao.categories().firstOrNull { it.id == categoryId }
  }
  // A category that is not found falls back to a fixed placeholder name and the "other" icon key.
  val name = category?.name ?: "未分类"
  val iconKey = category?.iconKey ?: "other"

  // ── 周/月/年滑动：第 i 页 = Granularity ordinal i ──
  val pagerState = rememberPagerState(initialPage = granularity.ordinal, pageCount = { 3 })
  // 用户左右滑动 → granularity 跟随（锚点不变）；看停稳的页，点 tab 跨页滚动途经的中间页不算
  LaunchedEffect(pagerState.settledPage) {
    // settledPage indexes Granularity.entries directly. pageCount 3 and the tab labels therefore
    // rely on the entries being exactly week, month, year in that order.
    val g = Granularity.entries[pagerState.settledPage]
    // The guard means a swipe sets granularity once. The second effect then finds currentPage
    // already equal to the ordinal and does nothing, so the two effects never drive each other.
    if (g != granularity) granularity = g
  }
  // 点 tab 切周期 → 页滚过去对齐
  LaunchedEffect(granularity) {
    // A tap from week to year animates through the month page. Because the first effect reads only
    // settledPage, that passing page never overwrites granularity.
    if (pagerState.currentPage != granularity.ordinal) pagerState.animateScrollToPage(granularity.ordinal)
  }

  // monthStartDay moves month boundaries. It is passed to every page and to the picker so that
  // ranges, titles and month keys all agree.
  val startDay = store.monthStartDay

  Column(
    Modifier
      .fillMaxSize()
      .background(j.bg)
      .windowInsetsPadding(WindowInsets.statusBars)
      .windowInsetsPadding(WindowInsets.navigationBars)
  ) {
    // ── 顶栏：返回 + 分类身份 + 周期切换 ──
    Row(
      Modifier
        .fillMaxWidth()
        .padding(start = 14.dp, end = 16.dp, top = 12.dp, bottom = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      RoundIconBtn(Remix.ARROW_LEFT_S_LINE, onBack, bg = j.card, size = 40.dp)
      Spacer(Modifier.width(12.dp))

      CatCircle(iconKey, size = 30.dp)
      Spacer(Modifier.width(7.dp))
      Text(name, Modifier.weight(1f), color = j.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
      Spacer(Modifier.width(8.dp))
      // The picker changes only the anchor. The granularity stays as it is, and all three pages
      // recompute for the new anchor.
      PeriodPicker(store, granularity, anchor) { anchor = it }
    }

    SegmentTabs(
      labels = listOf("周", "月", "年"),
      selected = granularity.ordinal,
      onSelect = { i -> Granularity.entries.getOrNull(i)?.let { if (it != granularity) granularity = it } },
      modifier = Modifier.padding(horizontal = 16.dp)
    )

    Spacer(Modifier.height(8.dp))

    // ── 周/月/年整页左右滑动切换（各页自行 remember 计算）──
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
      CatStatsPageBody(
        store = store,
        categoryId = categoryId,
        type = type,
        granularity = Granularity.entries[page],
        anchor = anchor,
        startDay = startDay,
        onOpenDetail = onOpenDetail,
      )
    }
  }
}

/** 周期胶囊 + 周/月/年选择器（只列有数据的月、年、周）；选定后把新锚点交给 onAnchor。 */
@Composable
internal fun PeriodPicker(store: AppStore, granularity: Granularity, anchor: LocalDate, onAnchor: (LocalDate) -> Unit) {
  val dataVersion = store.dataVersion
  // today is remembered with no key, so it stays fixed for as long as this picker is in the
  // composition.
  val today = remember { LocalDate.now() }
  var showMonthPicker by remember { mutableStateOf(false) }
  var showYearPicker by remember { mutableStateOf(false) }
  var showWeekPicker by remember { mutableStateOf(false) }
  val startDay = store.monthStartDay
  // This is the month key that contains today. Its year is the current year passed to yearRange.
  val month = remember(today, startDay) { MonthPeriod.keyOf(today, startDay) }
  // 有数据的月份
  val months = remember(dataVersion, startDay) {
    // The distinct day values are epoch days, since they are compared with toEpochDay results
    // below. The month list recomputes only when data or the month start day changes.
    MonthView.monthsWithData(store.dao.distinctDayValues(), startDay)
  }
  val years = remember(months, month.year) { MonthView.yearRange(months, month.year) }

  // 有数据日集合 → 周选择器只标出有数据的周
  val distinctDays = remember(dataVersion) { store.dao.distinctDayValues().toHashSet() }
  val weekRows = remember(distinctDays, today) {
    // With no records at all, the first week is today's, so the week list starts at the current
    // week.
    val firstMin = distinctDays.minOrNull() ?: today.toEpochDay()
    // A week is marked as having data when any recorded epoch day lies in s..e inclusive.
    StatsLine.weekRows(firstMin, today, { s, e -> distinctDays.any { it in s..e } })
  }
  // This moves the anchor back to its Monday, because dayOfWeek.value runs from 1 for Monday to 7
  // for Sunday. A Thursday (4) minus 3 days gives that week's Monday, stored as an epoch day to
  // match weekRows.
  val weekStart = remember(anchor) { anchor.minusDays(anchor.dayOfWeek.value - 1L).toEpochDay() }

  // WEEK falls into the else branch, so any granularity other than month or year opens the week
  // sheet.
  PeriodChip(Stats.title(granularity, anchor, startDay), onClick = {
    when (granularity) {
      Granularity.MONTH -> showMonthPicker = true
      Granularity.YEAR -> showYearPicker = true
      else -> showWeekPicker = true
    }
  })
  if (showMonthPicker) {
    val selMonth = MonthPeriod.keyOf(anchor, startDay)
    MonthPickerSheet(selMonth, today, months, startDay, onPick = { ym ->
      onAnchor(MonthPeriod.range(ym, startDay).second)
      showMonthPicker = false
    }, onDismiss = { showMonthPicker = false })
  }
  if (showYearPicker) {
    val selYear = anchor.year
    YearPickerSheet(years, selYear, onPick = { y ->
      onAnchor(anchor.withYear(y))
      showYearPicker = false
    }, onDismiss = { showYearPicker = false })
  }
  if (showWeekPicker) {
    WeekPickerSheet(weekRows, weekStart, onPick = { ws ->
      onAnchor(LocalDate.ofEpochDay(ws))
      showWeekPicker = false
    }, onDismiss = { showWeekPicker = false })
  }
}

/** 单分类统计页的一页（周/月/年各一页），自行 remember 计算。 */
@Composable
private fun CatStatsPageBody(
  store: AppStore,
  categoryId: Long,
  type: Int,
  granularity: Granularity,
  anchor: LocalDate,
  startDay: Int = 1,
  onOpenDetail: (Tx) -> Unit,
) {
  val j = LocalJz.current
  val dataVersion = store.dataVersion
  val today = remember { LocalDate.now() }

  // dataVersion 作 key：数据变化后分类名同步刷新
  val category = remember(dataVersion, categoryId) {
    store.dao.categories().firstOrNull { it.id == categoryId }
  }
  val name = category?.name ?: "未分类"
  val typeLabel = if (type == TxType.EXPENSE) "支出" else "收入"
  val amountColor = if (type == TxType.EXPENSE) j.expense else j.income

  // The page's own granularity gives its range, so the three pages share the anchor but cover
  // different spans.
  val (start, end) = remember(granularity, anchor, startDay) { Stats.range(granularity, anchor, startDay) }
  val startEpoch = start.toEpochDay()
  val endEpoch = end.toEpochDay()

  val txs = remember(dataVersion, startEpoch, endEpoch, categoryId, type) {
    // All transactions in the range are loaded, then narrowed in memory to this category and type.
    store.dao.txsInRange(startEpoch, endEpoch)
      .filter { it.categoryId == categoryId && it.type == type }
  }
  // The category total is kept in cents, like amountCents.
  val catTotal = remember(txs) { txs.sumOf { it.amountCents } }
  val periodTotal = remember(dataVersion, startEpoch, endEpoch, type) {
    // The denominator of the share is the total for the whole range. The pair's first value is
    // used for expense, and the second for any other type.
    val ms = store.dao.monthSummary(startEpoch, endEpoch)
    if (type == TxType.EXPENSE) ms.first else ms.second
  }

  // 单分类日/月序列（年维度按月聚合）
  val points = remember(granularity, dataVersion, anchor, startEpoch, endEpoch, categoryId, type, startDay) {
    if (granularity == Granularity.YEAR) {
      // In the year view, daily sums are folded into month buckets. Each day counts toward the
      // month whose period contains it under startDay. Two days in the same period summing 300 and
      // 200 give that month 500.
      val mm = HashMap<Int, Long>(12)
      for ((ep, s) in store.dao.dailySumsInRangeForCategory(startEpoch, endEpoch, categoryId, type)) {
        val mo = MonthPeriod.keyOf(LocalDate.ofEpochDay(ep), startDay).monthValue
        mm[mo] = (mm[mo] ?: 0L) + s
      }
      StatsLine.pointsFor(Granularity.YEAR, anchor, emptyMap(), mm, today, startDay)
    } else {
      // Week and month views use the per-day sums directly, keyed by epoch day.
      val dm = store.dao.dailySumsInRangeForCategory(startEpoch, endEpoch, categoryId, type).toMap()
      StatsLine.pointsFor(granularity, anchor, dm, emptyMap(), today, startDay)
    }
  }
  val peak = remember(points) { StatsLine.maxPoint(points) }
  val isYear = granularity == Granularity.YEAR
  // The total of all points is divided by the number of points. In the year view those points are
  // months, which is why the text says monthly average.
  val avgDay = remember(points, isYear, points.size) { StatsLine.avgPerDay(StatsLine.sum(points), points.size) }

  // ── 一句话：占比 + 均值 + 峰值 ──
  val sharePct = StatsLine.pctText(catTotal, periodTotal).removeSuffix("%")
  val sub = if (isYear) {
    // The peak part is dropped when there is no point or the highest value is not positive. The
    // year view shows the peak in the short money format.
    if (peak == null || peak.value <= 0)
      "占本期总$typeLabel $sharePct% · 月均 ¥${Money.format(avgDay)}"
    else
      "占本期总$typeLabel $sharePct% · 月均 ¥${Money.format(avgDay)} · 最高 ${peak.label} ¥${Money.formatShort(peak.value)}"
  } else {
    if (peak == null || peak.value <= 0)
      "占本期总$typeLabel $sharePct% · 日均 ¥${Money.format(avgDay)}"
    else
      "占本期总$typeLabel $sharePct% · 日均 ¥${Money.format(avgDay)} · 单日最高 ${peak.label} ¥${Money.format(peak.value)}"
  }
  // The bubble shows the point label and its amount, using the short format in the year view.
  val lineBubble: (StatsLine.LinePoint) -> String = { p ->
    "${p.label} ¥${if (isYear) Money.formatShort(p.value) else Money.format(p.value)}"
  }

  // 折线图 X 轴刻度
  val lineTicks = remember(granularity, anchor, startDay) { StatsLine.xTicks(granularity, anchor, today, startDay) }
  // 分账排行行数据（附标签数）
  val tagMap = remember(dataVersion, txs) { store.dao.txTagsMap(txs.map { it.id }) }
  val rows = remember(txs, name, tagMap) {
    StatsLine.catTxRows(txs, name) { tagMap[it]?.size ?: 0 }
  }
  // 分账 id → 分账：点行时反查
  val txById = remember(txs) { txs.associateBy { it.id } }

  Column(
    Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(horizontal = 16.dp)
      .padding(bottom = 16.dp),
  ) {
    // With no matching transactions, a single notice card replaces the trend card, the ranking and
    // the footer.
    if (txs.isEmpty()) {
      JzCard(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(vertical = 44.dp), horizontalAlignment = Alignment.CenterHorizontally) {
          Text("本期没有「$name」记录", color = j.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
          Spacer(Modifier.height(6.dp))
          Text("换个周期看看", color = j.textSecondary, fontSize = 12.5.sp)
        }
      }
    } else {
      // ── 趋势：期间合计 + 一句话 + 折线 ──
      JzCard(Modifier.fillMaxWidth(), radius = 22.dp) {
        Column(Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 10.dp)) {
          Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("$name${typeLabel}趋势", color = j.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("单位：元", color = j.textSecondary, fontSize = 10.5.sp)
          }
          Spacer(Modifier.height(8.dp))
          Text("¥ ${Money.format(catTotal)}", color = amountColor, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.3.sp)
          Spacer(Modifier.height(4.dp))
          Text(sub, color = j.textSecondary, fontSize = 11.5.sp)
          Spacer(Modifier.height(6.dp))
          LineChart(
            points,
            amountColor,
            lineBubble,
            lineTicks,
          )
        }
      }

      Spacer(Modifier.height(18.dp))

      // 该分类的分账，点行进分账详情
      SectionTitle("分账排行", "按金额倒序 · 点进详情")
      Spacer(Modifier.height(10.dp))
      JzCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 2.dp)) {
          // The divider is drawn under every row except the last.
          rows.forEachIndexed { i, r ->
            CatTxRowItem(
              r,
              onClick = CatTxDetailAction(txById, r, onOpenDetail),
              showDivider = i < rows.lastIndex,
            )
          }
        }
      }

      Spacer(Modifier.height(14.dp))
      Text("共 ${txs.size} 笔 · 合计 ¥${Money.format(catTotal)}", color = j.textSecondary, fontSize = 11.5.sp,
        modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
    }
  }
}

/** 分类统计页排行行：日期/星期 · 标题 · 副行 · 金额；点击进详情。 */
@Composable
private fun CatTxRowItem(row: StatsLine.CatTxRow, onClick: () -> Unit, showDivider: Boolean) {
  val j = LocalJz.current
  val amountColor = if (row.type == TxType.EXPENSE) j.expense else j.income
  // Any type other than expense is shown with a plus sign and the income colour.
  val sign = if (row.type == TxType.EXPENSE) "-" else "+"
  Column(Modifier.fillMaxWidth()) {
    Row(
      Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 11.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Column(Modifier.width(46.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(row.monthDay, color = j.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(row.weekday, color = j.textSecondary, fontSize = 10.5.sp)
      }
      Spacer(Modifier.width(8.dp))
      Column(Modifier.weight(1f)) {
        Text(row.title, color = j.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(3.dp))
        Text(row.sub, color = j.textSecondary, fontSize = 10.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
      }
      Spacer(Modifier.width(8.dp))
      Text("${sign}¥${Money.format(row.amountCents)}", color = amountColor, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
    }
    // A start padding of 54dp is the 46dp date column plus the 8dp spacer, so the divider lines up
    // with the title text.
    if (showDivider) Box(Modifier.fillMaxWidth().padding(start = 54.dp).height(1.dp).background(j.divider))
  }
}
