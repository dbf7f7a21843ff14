/*
 * Builds the statistics screen: a header with a period picker, an expense/income switch,
 * week/month/year tabs, and a pager of three pages. The screen owns type, granularity and anchor,
 * and two effects keep the tabs and the pager in step. Every page gets the same type, anchor and
 * month start day but its own granularity, taken from its page index. Each page computes totals,
 * trend points, category ranking and tag sums from store.dao in remember blocks keyed on
 * store.dataVersion and the period, so data changes refresh them.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.Granularity
import com.evdenex.jizhang.util.Money
import com.evdenex.jizhang.util.Stats
import com.evdenex.jizhang.util.StatsLine
import com.evdenex.jizhang.util.TaggedAmount
import java.time.LocalDate

/** 统计页：周/月/年三页，收支合计 + 折线 + 分类排行（点行进单分类统计）+ 标签金额。 */
@Composable
fun StatsScreen(
  store: AppStore,
  onOpenCategory: (Long, Int, Granularity, LocalDate) -> Unit = StatsScreenNoOp,
) {
  val j = LocalJz.current
  // Captured once for this screen's lifetime and used only as the first anchor.
  val today = remember { LocalDate.now() }
  var type by remember { mutableStateOf(0) }          // 0=支出 1=收入
  var granularity by remember { mutableStateOf(Granularity.MONTH) }
  var anchor by remember { mutableStateOf(today) }

  // ── 周/月/年滑动：第 i 页 = Granularity ordinal i ──
  val pagerState = rememberPagerState(initialPage = granularity.ordinal, pageCount = StatsPageCount)
  // Pager to state: when a swipe settles on another page, adopt its granularity; the inequality
  // check avoids a write that would needlessly retrigger the effect below.
  LaunchedEffect(pagerState.settledPage) {
    val g = Granularity.entries[pagerState.settledPage]
    if (g != granularity) granularity = g
  }
  // State to pager: a tab tap changes granularity and this animates the pager there; each effect
  // writes only when the other side differs, so the pair settles instead of looping.
  LaunchedEffect(granularity) {
    if (pagerState.currentPage != granularity.ordinal) pagerState.animateScrollToPage(granularity.ordinal)
  }

  // Read here and passed down so all three pages split periods by the same month start day.
  val startDay = store.monthStartDay

  Column(
    Modifier
      .fillMaxSize()
      .background(j.bg)
      .windowInsetsPadding(WindowInsets.statusBars)
  ) {
    Row(
      Modifier.fillMaxWidth().padding(start = 22.dp, end = 16.dp, top = 12.dp, bottom = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text("统计", Modifier.weight(1f), color = j.textPrimary, fontSize = 27.sp, fontWeight = FontWeight.ExtraBold)
      // The picked date becomes the anchor shared by all pages, so changing it moves the other two
      // pages as well.
      PeriodPicker(store, granularity, anchor) { anchor = it }
    }
    SegmentedPill(listOf("支出", "收入"), selected = type, onSelect = { type = it }, modifier = Modifier.padding(horizontal = 16.dp))
    Spacer(Modifier.height(8.dp))
    // getOrNull drops indexes with no Granularity entry, and an unchanged choice is not written
    // again.
    SegmentTabs(
      labels = listOf("周", "月", "年"),
      selected = granularity.ordinal,
      onSelect = { i -> Granularity.entries.getOrNull(i)?.let { if (it != granularity) granularity = it } },
      modifier = Modifier.padding(horizontal = 16.dp)
    )
    Spacer(Modifier.height(8.dp))
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
      val g = Granularity.entries[page]
      // A category click reports the category id together with the current type, this page's
      // granularity and the anchor.
      StatsPageBody(store, type, g, anchor, startDay) { id -> onOpenCategory(id, type, g, anchor) }
    }
  }
}

/** 统计页的一页（周/月/年各一页），自行 remember 计算。 */
@Composable
private fun StatsPageBody(
  store: AppStore,
  type: Int,
  granularity: Granularity,
  anchor: LocalDate,
  startDay: Int,
  onOpenCategory: (Long) -> Unit,
) {
  val j = LocalJz.current
  // Reading dataVersion here and using it as a remember key makes the queries below rerun after
  // the store's data changes.
  val dataVersion = store.dataVersion
  val today = remember { LocalDate.now() }
  val typeLabel = if (type == TxType.EXPENSE) "支出" else "收入"
  val amountColor = if (type == TxType.EXPENSE) j.expense else j.income
  val isYear = granularity == Granularity.YEAR

  // The period bounds depend only on granularity, anchor and start day, so data is not a key; s
  // and e are their epoch-day numbers passed to the DAO queries.
  val (start, end) = remember(granularity, anchor, startDay) { Stats.range(granularity, anchor, startDay) }
  val s = start.toEpochDay()
  val e = end.toEpochDay()
  // (支出, 收入, 笔数)
  val summary = remember(dataVersion, s, e) { store.dao.monthSummary(s, e) }

  // 折线：周/月按天，年按（起始日划分的）月
  val points = remember(dataVersion, granularity, anchor, startDay, type) {
    // The year view plots one point per month and passes an empty daily map; the other views pass
    // daily sums and an empty month map, so pointsFor gets one filled source.
    if (isYear) {
      // The anchor is clamped before its year is taken, and each month maps to expense or income
      // cents depending on type.
      val monthSums = store.dao.perMonthSumsOfYear(Stats.clampToSafeRange(anchor).year, startDay)
        .associate { it.month to if (type == TxType.EXPENSE) it.expenseCents else it.incomeCents }
      StatsLine.pointsFor(Granularity.YEAR, anchor, emptyMap(), monthSums, today, startDay)
    } else {
      StatsLine.pointsFor(granularity, anchor, store.dao.dailySumsInRange(s, e, type).toMap(), emptyMap(), today, startDay)
    }
  }
  // Tick labels do not depend on amounts, so dataVersion is not a key here.
  val ticks = remember(granularity, anchor, startDay) { StatsLine.xTicks(granularity, anchor, today, startDay) }

  val cats = remember(dataVersion) { store.dao.categories().associateBy { it.id } }
  val rank = remember(dataVersion, s, e, type, cats) {
    // A category id missing from cats is shown as 未分类 with the other icon.
    StatsLine.rankRows(store.dao.categorySumsInRange(s, e, type), { cats[it]?.name ?: "未分类" }, { cats[it]?.iconKey ?: "other" })
  }
  // 标签金额：一笔多标签时平摊（Stats.allocateByTags）
  val tagSums = remember(dataVersion, s, e, type) {
    // Tag names are looked up by id; a tag id with no name left shows as 已删除标签.
    val names = store.dao.tags().associate { it.id to it.name }
    // Rows are grouped by their first value. Each group yields one TaggedAmount with the first
    // row's second value as the amount and every row's third value as its tags, so the amount
    // enters once per group, not once per tag row.
    val entries = store.dao.taggedAmounts(s, e, type).groupBy { it.first }
      .map { (_, rows) -> TaggedAmount(rows.first().second, rows.map { it.third }) }
    // Tag sums are listed largest first.
    Stats.allocateByTags(entries).toList().sortedByDescending { it.second }
      .map { (id, v) -> (names[id] ?: "已删除标签") to v }
  }

  Column(
    Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(horizontal = 16.dp)
      .padding(bottom = FabRoom),
  ) {
    // ── 合计 ──
    JzCard(Modifier.fillMaxWidth(), radius = 22.dp) {
      Row(Modifier.fillMaxWidth().padding(16.dp)) {
        MonthTotal("支出", summary.first, Modifier.weight(1f))
        MonthTotal("收入", summary.second, Modifier.weight(1f))
        // Balance is income minus expense and can be negative.
        MonthTotal("结余", summary.second - summary.first, Modifier.weight(1f))
      }
    }
    Spacer(Modifier.height(14.dp))
    // ── 趋势 ──
    JzCard(Modifier.fillMaxWidth(), radius = 22.dp) {
      Column(Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 10.dp)) {
        Text("${typeLabel}趋势", color = j.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // The year view formats the bubble amount with formatShort, the week and month views with
        // format.
        LineChart(points, amountColor, { p -> "${p.label} ¥${if (isYear) Money.formatShort(p.value) else Money.format(p.value)}" }, ticks)
      }
    }
    Spacer(Modifier.height(18.dp))
    // ── 分类排行 ──
    SectionTitle("${typeLabel}排行", "点分类看明细")
    Spacer(Modifier.height(10.dp))
    // With no ranked categories, a hint replaces the whole list card.
    if (rank.isEmpty()) {
      EmptyHint("本期没有${typeLabel}记录")
    } else {
      JzCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
          rank.forEach { r -> RankRowItem(r, amountColor, StatsPageRowClick(onOpenCategory, r)) }
        }
      }
    }
    // The tag section, title included, is left out when there are no tag sums.
    if (tagSums.isNotEmpty()) {
      Spacer(Modifier.height(18.dp))
      SectionTitle("标签")
      Spacer(Modifier.height(10.dp))
      JzCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
          tagSums.forEach { (name, v) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
              Text("#$name", Modifier.weight(1f), color = j.textPrimary, fontSize = 13.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
              Text("¥${Money.format(v)}", color = j.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
            }
          }
        }
      }
    }
  }
}

/** 排行行：图标 · 分类名 + 占比条 · 占比 · 金额 */
@Composable
private fun RankRowItem(r: StatsLine.RankRow, color: Color, onClick: () -> Unit) {
  val j = LocalJz.current
  Row(
    Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    CatCircle(r.iconKey, size = 34.dp)
    Spacer(Modifier.width(10.dp))
    Column(Modifier.weight(1f)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Text(r.name, color = j.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.width(6.dp))
        Text(r.pctText, color = j.textSecondary, fontSize = 11.5.sp)
      }
      Spacer(Modifier.height(6.dp))
      Box(Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(3.dp)).background(j.fieldBg)) {
        // The inner bar fills r.ratio of the track width; a ratio of 0.25 fills a quarter.
        Box(Modifier.fillMaxWidth(r.ratio).height(5.dp).clip(RoundedCornerShape(3.dp)).background(color))
      }
    }
    Spacer(Modifier.width(12.dp))
    Text("¥${Money.format(r.value)}", color = j.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
  }
}
