/*
 * Shows a bottom sheet for changing one transaction's amount and date in place. A calculator
 * keypad rebuilds an ExprState through the Expr helpers, and the evaluated total is shown large
 * with a blinking cursor bar. The done key reaches commit, which rejects totals of zero or less
 * with a toast and otherwise hands the cents and the chosen epoch day to onSave. A date key opens
 * a second sheet with a DatePicker that writes the picked day back into the shared dateEpoch state
 * and allows only today or earlier.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.Dates
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState
import com.evdenex.jizhang.util.Money
import java.time.LocalDate

/**
 * 内联改金额：点流水行的金额直接在此改，不必进完整录入页。
 * 表达式在上方，金额巨大显示，数字键盘含【修改日期键】。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InlineAmountSheet(
    tx: Tx,
    catName: String,
    onSave: (amountCents: Long, dateEpochDay: Long) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalJz.current
    val ctx = LocalContext.current
    val today = Dates.todayEpochDay()
    // Starts from the transaction's current amount as plain text, so the sheet opens showing the
    // existing value. Keying on tx.id resets this and dateEpoch when another transaction is passed
    // in, while datePickerOpen and lastBackAt are not keyed and keep their values across that
    // change.
    val expr = remember(tx.id) { mutableStateOf(ExprState(input = Money.centsToPlain(tx.amountCents))) }
    val dateEpoch = remember(tx.id) { mutableStateOf(tx.dateEpochDay) }
    val datePickerOpen = remember { mutableStateOf(false) }
    // Zero stands for no backspace pressed yet.
    val lastBackAt = remember { mutableStateOf(0L) }

    // Derived again on every composition from the expression state, so it always matches the keys
    // pressed so far.
    val total = expr.value.totalCents
    // Shows 今天 when the chosen day is today and otherwise only month/day, so the year is never
    // shown on the key.
    val dateKeyLabel = if (dateEpoch.value == today) "今天"
        else Dates.fromEpochDay(dateEpoch.value).let { "${it.monthValue}/${it.dayOfMonth}" }
    val cursorTransition = rememberInfiniteTransition(label = "cur")
    // Alpha runs from 1 to 0.12 over 650 ms and back again without end, which makes the bar after
    // the amount blink like a text cursor.
    val cursorAlpha by cursorTransition.animateFloat(
        initialValue = 1f, targetValue = 0.12f,
        animationSpec = infiniteRepeatable(animation = tween(650), repeatMode = RepeatMode.Reverse),
        label = "a",
    )

    JzSheet(onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth()) {
            // 头部
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("改金额", color = c.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                Text(
                    if (tx.note.isBlank()) catName else tx.note,
                    color = c.textSecondary, fontSize = 12.5.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
            }
            // 表达式（右对齐，每次新输入 → 滚到最底）
            val exprScroll = rememberScrollState()
            val exprStr = expr.value.displayExpression
            // The effect is keyed on the expression text, so it runs only when the text changes.
            // Scrolling by Float.MAX_VALUE is clamped to the maximum offset, which pins the view
            // to the newest line.
            LaunchedEffect(exprStr) { exprScroll.scrollBy(Float.MAX_VALUE) }
            // With minSize equal to baseSize the expression never shrinks; it wraps instead, and
            // above 116 dp it scrolls.
            AutoShrinkText(
                text = exprStr,
                baseSize = 14.sp, minSize = 14.sp, color = c.textSecondary,
                modifier = Modifier
                    .fillMaxWidth().padding(horizontal = 20.dp)
                    .heightIn(min = 22.dp, max = 116.dp)
                    .verticalScroll(exprScroll),
                fontWeight = FontWeight.SemiBold, maxLines = Int.MAX_VALUE,
                textAlign = TextAlign.End,
            )
            // 巨大金额区 + 巨大光标竖线
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(top = 2.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Bottom,
            ) {
                Text("¥", color = c.accent, fontSize = 23.sp, fontWeight = FontWeight.Normal,
                    modifier = Modifier.padding(bottom = 7.dp))
                Spacer(Modifier.width(5.dp))
                // Takes the width left after the ¥ sign and the cursor bar, and shrinks from 44 sp
                // toward 24 sp to keep the formatted total on one line.
                AutoShrinkText(
                    text = Money.format(total), baseSize = 44.sp, minSize = 24.sp,
                    color = c.textPrimary, modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Light, letterSpacing = (-1.8).sp,
                    textAlign = TextAlign.End, maxLines = 1,
                )
                Box(
                    Modifier.padding(start = 3.dp, bottom = 8.dp)
                        .size(width = 2.5.dp, height = 34.dp)
                        .alpha(cursorAlpha)
                        .clip(RoundedCornerShape(2.dp))
                        .background(c.accent),
                )
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(c.divider))
            // 键盘（首行含【修改日期】键；末行含退格与保存）
            Column(Modifier.fillMaxWidth().padding(top = 10.dp)) {
                KbRow {
                    // Each key replaces the whole ExprState with the one Expr.digit returns, and
                    // that write triggers the recomposition that updates the total.
                    for (d in listOf('7', '8', '9')) KbDigit(this, d.toString()) { expr.value = Expr.digit(expr.value, d) }
                    // Only sets the flag; the picker sheet further down is composed while it is
                    // true.
                    KbDate(this, dateKeyLabel) { datePickerOpen.value = true }
                }
                KbRow {
                    for (d in listOf('4', '5', '6')) KbDigit(this, d.toString()) { expr.value = Expr.digit(expr.value, d) }
                    KbOp(this, "+") { expr.value = Expr.op(expr.value, '+') }
                }
                KbRow {
                    for (d in listOf('1', '2', '3')) KbDigit(this, d.toString()) { expr.value = Expr.digit(expr.value, d) }
                    // The key shows the typographic minus sign, but Expr.op receives the ASCII
                    // '-'.
                    KbOp(this, "−") { expr.value = Expr.op(expr.value, '-') }
                }
                // . 0 ⌫ and done: lastBackAt is what BackspaceAction reads for the
                // double-tap clear. total is read from the latest composition, and each key press
                // recomposes it, so done commits the current evaluated amount.
                KbRow { KeypadRowDot0Back(expr, lastBackAt, total, ctx, onSave, dateEpoch)(this) }
            }
        }
    }

    if (datePickerOpen.value) {
        // Uses the system default zone for the year limit, while the day limit comes from today.
        val todayYear = LocalDate.now().year
        // An epoch day times 86,400,000 gives UTC midnight of that day in milliseconds, the form
        // DatePicker works in; day 2 becomes 172,800,000.
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = dateEpoch.value * 86_400_000L,
            selectableDates = object : SelectableDates {
                // Integer division turns UTC milliseconds back into an epoch day, so any day after
                // today cannot be chosen.
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    (utcTimeMillis / 86_400_000L) <= today
                // Removes years after the current one from the year list.
                override fun isSelectableYear(year: Int): Boolean = year <= todayYear
            },
        )
        JzSheet(
            onDismiss = { datePickerOpen.value = false },
        ) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                // 未来日期不可选
                DatePicker(state = pickerState, showModeToggle = false)
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Cancel only closes the picker, so dateEpoch keeps the day it had.
                    Box(
                        Modifier.weight(1f).height(46.dp)
                            .clip(RoundedCornerShape(15.dp)).background(c.fieldBg)
                            .clickable { datePickerOpen.value = false },
                        contentAlignment = Alignment.Center,
                    ) { Text("取消", color = c.textSecondary, fontSize = 14.5.sp, fontWeight = FontWeight.Bold) }
                    Box(
                        Modifier.weight(1f).height(46.dp)
                            .clip(RoundedCornerShape(15.dp)).background(c.accent)
                            .clickable {
                                // selectedDateMillis is null when no day is selected; the previous
                                // date then stays, but the sheet still closes. The division undoes
                                // the multiplication used for the initial selection.
                                pickerState.selectedDateMillis?.let { millis ->
                                    dateEpoch.value = millis / 86_400_000L
                                }
                                datePickerOpen.value = false
                            },
                        contentAlignment = Alignment.Center,
                    ) { Text("确定", color = Color.White, fontSize = 14.5.sp, fontWeight = FontWeight.Bold) }
                }
                Spacer(Modifier.height(6.dp))
            }
        }
    }
}

/**
 * Guards the save. A total of zero or less, such as 5−8 giving −300 cents, shows a toast and
 * returns without calling onSave. dateEpoch is passed as a state holder, so its value is read when
 * commit runs.
 */
internal fun commit(totalCents: Long, ctx: Context, onSave: (Long, Long) -> Unit, dateEpoch: MutableState<Long>) {
    if (totalCents <= 0) {
        Toast.makeText(ctx, "请输入金额", Toast.LENGTH_SHORT).show(); return
    }
    // Passes the evaluated cents and the epoch day held at this moment, which includes any date
    // picked since the sheet opened.
    onSave(totalCents, dateEpoch.value)
}
