/*
 * Renders one day group as a header row with the date and a totals summary, followed by a card
 * with one SwipeTxRow per transaction. Each row's state (open, picked, note editing, amount
 * editing) comes from comparing its tx id with the single ids or the id set passed in. Because
 * openRowId, noteEditTxId and amountEditTxId are single values, at most one row can be open,
 * note-editing or amount-editing at a time. Header colours switch on the theme's isDark flag.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.Dates
import com.evdenex.jizhang.util.Money

/**
 * 明细里的一天：日期头（当日支出/收入合计；多选时点日期头全选/反选当天）+ 当天各笔的左滑行。
 * 每行的回调由 DayBlock* 绑定该行的 tx 后转给列表层。
 */
@Composable
internal fun DayBlock(
    group: DayGroup,
    cats: Map<Long, Category>,
    openRowId: Long?,
    anyOpen: Boolean,
    selecting: Boolean,
    pickedIds: Set<Long>,
    allPicked: Boolean,
    onPickTitle: () -> Unit,
    onOpenChange: (Long, Boolean) -> Unit,
    onClose: () -> Unit,
    onOpenDetail: (Tx) -> Unit,
    onDelete: (Tx) -> Unit,
    onPickToggle: (Tx) -> Unit,
    onPickStart: (Tx) -> Unit,
    onEditNote: (Tx, String) -> Unit,
    amountEditTxId: Long?,
    onShowAmountDialog: (Tx) -> Unit,
    noteEditTxId: Long?,
    onBeginNoteEdit: (Tx) -> Unit,
    onEndNoteEdit: (Long) -> Unit,
) {
    // Theme values; only isDark is read here, to choose between the dark and light header colours
    // below.
    val g = LocalJz.current
    val dateColor = Color(if (g.isDark) 0xFFA6ADBA else 0xFF5B6472)
    val sumColor = Color(if (g.isDark) 0xFF7A8290 else 0xFF98A0AC)

    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // The header is clickable only while selecting. Otherwise an empty Modifier is chained, so
        // no click handler or ripple is attached.
        Row(
            Modifier.fillMaxWidth()
                .then(if (selecting) Modifier.clickable(onClick = onPickTitle) else Modifier)
                .padding(start = 4.dp, top = 12.dp, end = 4.dp, bottom = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // allPicked comes from the caller; the header does not derive it from pickedIds.
            if (selecting) {
                PickMark(allPicked)
                Spacer(Modifier.width(8.dp))
            }
            Text(Dates.groupHeaderCn(group.day), color = dateColor, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // 只列大于 0 的一项；都为 0 时退回笔数
            val summary = buildString {
                // Only positive totals are listed. For example, expense 1250 and income 300 give
                // the expense part, then " · ", then the income part, each with its formatted
                // amount.
                if (group.expense > 0) append("支出 ¥${Money.format(group.expense)}")
                if (group.income > 0) { if (isNotEmpty()) append(" · "); append("收入 ¥${Money.format(group.income)}") }
                // When both totals are 0, the row count is shown instead, for example "3 笔".
                if (isEmpty()) append("${group.txs.size} 笔")
            }
            Text(summary, color = sumColor, fontSize = 12.sp)
        }
        JzCard(Modifier.fillMaxWidth(), 18.dp) {
            Column {
                // idx is used only so that the first row of the card gets no divider above it.
                group.txs.forEachIndexed { idx, tx ->
                    val cat = cats[tx.categoryId]
                    // A categoryId missing from cats falls back to the icon key "other" and the
                    // name "未分类".
                    SwipeTxRow(
                        tx = tx,
                        catIcon = cat?.iconKey ?: "other",
                        catName = cat?.name ?: "未分类",
                        open = openRowId == tx.id,
                        selecting = selecting,
                        picked = tx.id in pickedIds,
                        noteEditing = noteEditTxId == tx.id,
                        amountEditing = amountEditTxId == tx.id,
                        showDivider = idx > 0,
                        // 有行左滑开着时，点任意行只收起它
                        onClick = if (anyOpen) onClose else DayBlockClick(onOpenDetail, tx),
                        onDelete = DayBlockDelete(onDelete, tx),
                        onToggle = DayBlockToggle(onPickToggle, tx),
                        onEnterSelect = DayBlockEnterSelect(onPickStart, tx),
                        onOpenChange = DayBlockOpenChange(onOpenChange, tx),
                        onBeginNoteEdit = DayBlockBeginNoteEdit(onBeginNoteEdit, tx),
                        onEndNoteEdit = DayBlockEndNoteEdit(onEndNoteEdit, tx),
                        onSaveNote = DayBlockSaveNote(onEditNote, tx),
                        onOpenAmount = DayBlockOpenAmount(onShowAmountDialog, tx),
                    )
                }
            }
        }
    }
}
