/*
 * Renders one row of a lazy list of scheduled entries, resolving its category and tag by id,
 * working out the next run date, and handing everything to ScheduledListItemBody inside a
 * full-width card.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Sched
import com.evdenex.jizhang.data.Tag
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.SchedLogic

import java.time.LocalDate

/**
 * The list, lookup maps and callbacks are shared by every row; only the index passed to Content
 * changes.
 */
internal class ScheduledListItem(
    private val items: List<Sched>,
    private val cats: Map<Long, Category>,
    private val tags: Map<Long, Tag>,
    private val today: LocalDate,
    private val jz: JzColors,
    private val onEdit: (Sched) -> Unit,
    private val store: AppStore,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        // The index must be within items, or this throws.
        val sched = items[i]
        val category = cats[sched.categoryId]
        val tag = tags[sched.tagId]
        // A missing category falls back to a fixed label.
        val catName = category?.name ?: "未分类"
        val tagName = tag?.name
        // A note that is blank or only whitespace shows the category name instead.
        val subtitle = if (sched.note.isNotBlank()) sched.note else catName
        // Keyed on sched and today, so the date is recomputed only when either changes.
        val nextDate = remember(sched, today) {
            SchedLogic.nextRunDate(
                LocalDate.ofEpochDay(sched.firstEpochDay),
                sched.repeat,
                today,
                sched.lastGeneratedEpochDay,
            )
        }
        // Any type other than EXPENSE takes the income colour.
        val amountColor = if (sched.type == TxType.EXPENSE) jz.expense else jz.income

        JzCard(modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
            ScheduledListItemBody(onEdit, sched, category, jz, subtitle, tagName, nextDate, today, amountColor, store)
        }
    }
}
