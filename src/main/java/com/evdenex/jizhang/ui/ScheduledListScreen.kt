/*
 * Renders the scheduled-bookkeeping list: a top bar with back and add buttons, a note, and one row
 * per schedule. Schedules, categories and tags are read from store.dao and cached with remember
 * keyed on store.dataVersion, so they are queried again only when that value changes. Rows are
 * emitted through ScheduledListItem's Content, while ScheduledListItemBody lays out a single row
 * and sends taps to onEdit and switch changes to store.setSchedEnabled. runText turns the next run
 * date into a relative or absolute label.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Sched
import com.evdenex.jizhang.data.SchedRepeat
import com.evdenex.jizhang.util.Money
import java.time.LocalDate

/** 定时记账列表 */
@Composable
fun ScheduledListScreen(
    store: AppStore,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (Long) -> Unit,
) {
    val t = LocalJz.current
    val v = store.dataVersion
    // With no key, the date is captured once, so every runText label compares against the day this
    // screen was first composed on.
    val today = remember { LocalDate.now() }
    // Keyed on v, so the schedule query runs again only when the store's data version changes, not
    // on every recomposition.
    val list = remember(v) { store.dao.schedules() }
    // Indexed by id so each row can look up its category and tag directly; with duplicate ids,
    // associateBy keeps the last entry.
    val cats = remember(v) { store.dao.categories().associateBy { it.id } }
    val tags = remember(v) { store.dao.tags().associateBy { it.id } }

    Column(
        Modifier.fillMaxSize().background(t.bg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars)
    ) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The first argument is the icon's glyph code
            RoundIconBtn(Remix.ARROW_LEFT_S_LINE, onBack, tint = t.textPrimary, bg = Color.Transparent, size = 40.dp)
            Spacer(Modifier.width(4.dp))
            Text("定时记账", color = t.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.weight(1f))
            RoundIconBtn(Remix.ADD_LINE, onAdd, tint = Color.White, bg = t.accent, size = 38.dp)
        }

        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 24.dp)) {
            item {
                Text("到点自动生成记录（纯本地、不联网）。关掉开关就暂停，已记的账不受影响。",
                    color = t.textSecondary, fontSize = 11.5.sp, modifier = Modifier.padding(start = 4.dp, bottom = 10.dp))
            }
            // The header note is still shown above the hint, and items with a size of zero then
            // emits nothing.
            if (list.isEmpty()) item { EmptyHint("还没有定时记账") }
            val row = ScheduledListItem(list, cats, tags, today, t, { s -> onEdit(s.id) }, store)
            // Keying on schedule id keeps each row's state with its schedule when the list
            // changes; the ids must be unique, because LazyColumn rejects duplicate keys.
            items(list.size, key = { list[it].id }) { i -> with(row) { Content(i) } }
        }
    }
}

/** 一行定时记账：分类图标、备注 / 周期 / 标签 / 下次生成、金额、开关。 */
@Composable
internal fun ScheduledListItemBody(
    onEdit: (Sched) -> Unit, s: Sched, cat: Category?, t: JzColors, subtitle: String, tagName: String?,
    next: LocalDate, today: LocalDate, amountColor: Color, store: AppStore,
) {
    // clickable comes before padding, so the whole padded row is the tap target.
    Row(Modifier.fillMaxWidth().clickable { onEdit(s) }.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // A schedule whose category is missing from the map falls back to the "other" icon key.
        CatCircle(cat?.iconKey ?: "other", size = 40.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(subtitle, color = t.textPrimary, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(SchedRepeat.label(s.repeat), color = t.textSecondary, fontSize = 11.5.sp)
                Spacer(Modifier.width(6.dp))
                if (tagName != null) TagChip(tagName)
            }
            Text("下次生成 ${runText(next, today)}", color = t.textSecondary, fontSize = 11.sp)
        }
        Text(Money.format(s.amountCents), color = amountColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        // The switch shows s.enabled and writes straight to the store, so its position changes
        // only once a new Sched reaches this row.
        Switch(checked = s.enabled,
            onCheckedChange = { store.setSchedEnabled(s.id, it) },
            colors = SwitchDefaults.colors(checkedTrackColor = t.accent))
    }
}

/**
 * The checks run in order, so a next date that is tomorrow but falls in the following year still
 * reads 明天; dates before today are not treated specially and get the month-day or full-year form.
 */
fun runText(next: LocalDate, today: LocalDate): String = when {
    next == today -> "今天"
    next == today.plusDays(1) -> "明天"
    next.year != today.year -> "${next.year}年${next.monthValue}月${next.dayOfMonth}日"
    else -> "${next.monthValue}月${next.dayOfMonth}日"
}
