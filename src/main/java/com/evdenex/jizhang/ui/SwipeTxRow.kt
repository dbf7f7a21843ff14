/*
 * Renders one transaction row that slides left over a delete button, shows a note line and a
 * signed amount, and switches between normal and multi-select behaviour. The row's horizontal
 * position lives in an Animatable offset. Drags move it through SwipeDragHandler, and a drag end
 * or cancel settles it through SwipeSettleAction, which is given onOpenChange. An effect on the
 * open flag runs SwipeSettleAnimation when the parent changes that flag. Selecting and note
 * editing remove swiping and the inline click targets, so taps reach the row.
 */
package com.evdenex.jizhang.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.Money
import kotlin.math.roundToInt

/** 左滑露出的删除按钮宽度 */
private val REVEAL_W = 76.dp

/**
 * 明细里的一行：左滑露出「删除」；点备注就地改备注，点金额改金额；
 * 长按进入多选，多选时点行勾选/取消。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SwipeTxRow(
    tx: Tx,
    catIcon: String,
    catName: String,
    open: Boolean,
    selecting: Boolean,
    picked: Boolean,
    noteEditing: Boolean,
    amountEditing: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit,
    onToggle: () -> Unit,
    onOpenChange: (Boolean) -> Unit,
    onDelete: () -> Unit = SwipeTxRowDeleteNoOp,
    onBeginNoteEdit: () -> Unit = SwipeTxRowBeginNoteEditNoOp,
    onSaveNote: (String) -> Unit = SwipeTxRowSaveNoteNoOp,
    onEndNoteEdit: () -> Unit = SwipeTxRowEndNoteEditNoOp,
    onOpenAmount: () -> Unit = SwipeTxRowOpenAmountNoOp,
    onEnterSelect: () -> Unit = SwipeTxRowEnterSelectNoOp,
) {
    val c = LocalJz.current
    // The delete button width in pixels, handed to the drag, settle and animation helpers.
    val reveal = with(LocalDensity.current) { REVEAL_W.toPx() }
    // At 0 the row is closed; the delete button is composed only while the value is below 0, so
    // the row opens by moving left.
    val offsetX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // The pointerInput block is keyed only on reveal and is not restarted on recomposition, so it
    // reads the newest onOpenChange through this state rather than the one captured at its first
    // run.
    val openChange by rememberUpdatedState(onOpenChange)
    // 由外部收起（别的行打开、删除、点了其它行）时动画跟随
    LaunchedEffect(open) { SwipeSettleAnimation(offsetX, open, reveal).run() }

    Column(Modifier.fillMaxWidth()) {
        // The divider starts at 60 dp, which is the 16 dp padding plus the 34 dp icon plus the 10
        // dp gap, so it runs under the text and not under the icon.
        if (showDivider) Box(Modifier.fillMaxWidth().padding(start = 60.dp).height(1.dp).background(c.divider))
        Box(Modifier.fillMaxWidth()) {
            // 底层：删除按钮，只在行滑开时出现
            if (offsetX.value < 0f) {
                // matchParentSize makes this layer as tall as the row without adding to the row's
                // measured size.
                Box(Modifier.matchParentSize()) {
                    Box(
                        Modifier.align(Alignment.CenterEnd).width(REVEAL_W).fillMaxHeight()
                            .background(c.expense).clickable(onClick = onDelete),
                        contentAlignment = Alignment.Center,
                    ) { Text("删除", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                }
            }
            // The row is drawn on the card colour at offsetX, so it hides the delete button until
            // it slides.
            Row(
                Modifier
                    .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                    .fillMaxWidth()
                    .background(c.card)
                    .then(
                        if (selecting || noteEditing) Modifier
                        else Modifier.pointerInput(reveal) {
                            // Drag end and cancel both go through SwipeSettleAction, so an
                            // interrupted swipe is settled the same way as a finished one.
                            detectHorizontalDragGestures(
                                onDragEnd = { SwipeSettleAction(offsetX, reveal, openChange, scope)() },
                                onDragCancel = { SwipeSettleAction(offsetX, reveal, openChange, scope)() },
                            ) { change, dragAmount -> SwipeDragHandler(offsetX, reveal, scope)(change, dragAmount) }
                        }
                    )
                    .combinedClickable(
                        onClick = if (selecting) onToggle else onClick,
                        onLongClick = if (selecting) null else onEnterSelect,
                    )
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // In selection mode a check mark comes first; the row's click then toggles, and a
                // long press does nothing because onLongClick is null.
                if (selecting) {
                    PickMark(picked)
                    Spacer(Modifier.width(10.dp))
                }
                CatCircle(catIcon, size = 34.dp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(catName, color = c.textPrimary, fontSize = 14.5.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // While editing, InlineTextField replaces the note text, with onSaveNote as
                    // its commit callback and onEndNoteEdit as its exit callback.
                    if (noteEditing) {
                        InlineTextField(tx.note, onCommit = onSaveNote, onExit = onEndNoteEdit)
                    } else {
                        // 空备注显示占位，点它同样开始就地编辑
                        Text(
                            tx.note.ifBlank { "添加备注" },
                            Modifier.then(if (selecting) Modifier else Modifier.clickable(onClick = onBeginNoteEdit)),
                            color = if (tx.note.isBlank()) c.textTertiary else c.textSecondary,
                            fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                Spacer(Modifier.width(10.dp))
                // Expense amounts get a minus sign, and any other type gets a plus.
                val sign = if (tx.type == TxType.EXPENSE) "-" else "+"
                // The colour is the accent while the amount is edited, otherwise primary text for
                // expense and the income colour for the rest. tnum gives digits equal width so
                // amounts line up. In selection mode the click is dropped, so taps fall through to
                // the row toggle.
                Text(
                    "$sign${Money.format(tx.amountCents)}",
                    Modifier.then(if (selecting) Modifier else Modifier.clickable(onClick = onOpenAmount)),
                    color = if (amountEditing) c.accent else if (tx.type == TxType.EXPENSE) c.textPrimary else c.income,
                    fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold,
                    style = LocalTextStyle.current.copy(fontFeatureSettings = "tnum"),
                )
            }
        }
    }
}

/** 多选勾选圈 */
@Composable
internal fun PickMark(checked: Boolean) {
    val c = LocalJz.current
    // Checked shows a filled accent circle; unchecked shows an outlined circle in tertiary text
    // colour.
    RmxIcon(if (checked) Remix.CHECKBOX_CIRCLE_FILL else Remix.CHECKBOX_CIRCLE_LINE, 20.dp, if (checked) c.accent else c.textTertiary)
}
