/*
 * Shows a bottom-sheet flow that deletes account records by month or billing period, by year, or
 * all at once, and gates the deletion behind a 4-digit clear password. ClearDataSheet loads
 * per-day record counts from the store and groups them into months and years through ClearRange,
 * honouring monthStartDay. Its selections and PIN live in MutableState objects that are handed to
 * separate handler objects, and doClear turns the selection into a start/end range and calls
 * store.clearRange. Which of three sheets appears (result, full-clear confirmation or picker)
 * depends on resultMsg first, then askConfirm. ClearPasswordSheet sets or replaces the password
 * and can be layered over the picker.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.util.ClearRange
import com.evdenex.jizhang.util.MonthPeriod
import com.evdenex.jizhang.util.Sfx
import java.time.YearMonth

/**
 * 清除数据 —— 先选范围(按月/按年/全部),必要时在下面输入 4 位数字密码,再确认清除。
 * 月份范围取决于「月份起始日」(有账期时按账期分组,标「月 · 账期」)。
 */
@Composable
fun ClearDataSheet(store: AppStore, onDismiss: () -> Unit) {
    val C = LocalJz.current

    // mode: 0 按月, 1 按年, 2 全部
    // The states are held as objects too, so the handler classes (ClearRequestAction ...) share them.
    val modeState = remember { mutableStateOf(0) }
    val monthSelState = remember { mutableStateOf<Pair<Int, Int>?>(null) }   // (year, month)
    val yearSelState = remember { mutableStateOf<Int?>(null) }
    val pwdState = remember { mutableStateOf("") }
    // True while the "密码不对" hint should show; doClear and the handlers that receive wrongState are
    // the only writers shown.
    val wrongState = remember { mutableStateOf(false) }
    val askConfirmState = remember { mutableStateOf(false) }
    val showPwdSheetState = remember { mutableStateOf(false) }
    // Read from the store only at first composition; the password sheet's dismiss callback below
    // is what refreshes it, turning the "去设置" row into the PIN field.
    val hasPwdState = remember { mutableStateOf(store.hasClearPassword()) }
    // Any non-null value replaces the whole picker with the result sheet, because the branch chain
    // below tests it first.
    val resultMsgState = remember { mutableStateOf<String?>(null) }
    val mode by modeState
    var monthSel by monthSelState
    var yearSel by yearSelState
    val pwd by pwdState
    val wrong by wrongState
    val askConfirm by askConfirmState
    var showPwdSheet by showPwdSheetState
    var hasPwd by hasPwdState
    val resultMsg by resultMsgState
    val version = store.dataVersion
    // The DAO query reruns only when store.dataVersion changes; other recompositions reuse the
    // cached day-count map.
    val map = remember(version) { store.dao.dayCounts() }
    val days = remember(map) { map.keys.toList() }
    val startDay = store.monthStartDay
    // Months and years are keyed on startDay as well, so changing the month start day regroups the
    // same days without reloading them.
    val months = remember(days, startDay) { ClearRange.months(days, startDay) }
    val years = remember(days, startDay) { ClearRange.years(days, startDay) }
    // Total across every day; it is shown in "全部" mode and in the confirmation text.
    val allCount = remember(map) { map.values.sum() }

    // Picks the first month and year as defaults once the lists are known. An existing choice is
    // kept, and an empty list leaves the selection null.
    LaunchedEffect(months, years) {
        if (monthSel == null) months.firstOrNull()?.let { monthSel = it }
        if (yearSel == null) yearSel = years.firstOrNull()
    }

    val msel = monthSel
    val ysel = yearSel
    val count = when (mode) {
        0 -> msel?.let { countOfMonth(startDay, map, it.first, it.second) } ?: 0
        1 -> ysel?.let { countOfYear(startDay, map, it) } ?: 0
        else -> allCount
    }

    // The result sheet takes precedence over the other two. After a full clear, doClear sets
    // resultMsg before askConfirm is reset, and this branch then wins. Both ways out of the
    // result sheet also close the whole flow.
    if (resultMsg != null) {
        JzSheet(onDismiss = ClearSheetDismissAction(onDismiss, resultMsgState)) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Box(Modifier.size(54.dp).clip(RoundedCornerShape(27.dp)).background(C.accent.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                    RmxIcon(Remix.SHIELD_CHECK_LINE, 26.dp, C.accent)
                }
            }
            Spacer(Modifier.height(10.dp))
            // resultMsg is a delegated property, so it cannot be smart-cast after the null check
            // above and needs the fallback.
            Text(text = resultMsg ?: "", color = C.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(8.dp))
            Text(text = "分类和标签仍然保留。", color = C.textSecondary, fontSize = 12.5.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(18.dp))
            SheetButtons(confirmText = "好", onConfirm = ClearSheetDismissAction(onDismiss, resultMsgState), onDismiss = null, modifier = Modifier.padding(horizontal = 20.dp))
        }
    } else if (askConfirm) {
        JzSheet(onDismiss = CloseConfirmAction(askConfirmState)) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Box(Modifier.size(54.dp).clip(RoundedCornerShape(27.dp)).background(C.expense.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                    RmxIcon(Remix.ERROR_WARNING_LINE, 26.dp, C.expense)
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(text = "清除全部记录？", color = C.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(8.dp))
            // The count comes from allCount rather than the current selection, because this sheet
            // only confirms the full clear.
            Text(
                text = "将删除全部 $allCount 条记录和其中的图片，不可恢复。分类、标签会保留。",
                color = C.textSecondary, fontSize = 12.5.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)
            )
            Spacer(Modifier.height(18.dp))
            // ClearConfirmAction takes doClear's arguments in the same order, with askConfirmState
            // appended.
            SheetButtons(confirmText = "确认清除全部",
                onConfirm = ClearConfirmAction(store, modeState, monthSelState, startDay, yearSelState, pwdState, wrongState, resultMsgState, askConfirmState),
                onDismiss = CloseConfirmAction(askConfirmState), danger = true, modifier = Modifier.padding(horizontal = 20.dp))
        }
    } else {
        // The picker's own dismiss calls onDismiss directly, which leaves the whole flow.
        JzSheet(onDismiss = onDismiss) {
            Text(text = "清除数据", color = C.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp))
            Spacer(Modifier.height(12.dp))

            // ---- 范围:分段切换 ----
            SegmentedRow(listOf("按月", "按年", "全部"), mode, onSelect = ModeSelectAction(modeState, wrongState))
            Spacer(Modifier.height(14.dp))

            if (mode == 2) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).clip(RoundedCornerShape(12.dp)).background(C.fieldBg).padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "将清除全部记录", color = C.textSecondary, fontSize = 13.sp)
                    Spacer(Modifier.weight(1f))
                    Text(text = "$allCount 条", color = C.expense, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                // A start day of 0 or 1 means plain calendar months; any later start day, such as
                // 10, switches the wording to billing periods.
                Text(
                    text = when { mode == 0 -> if (startDay <= 1) "选择月份" else "选择账期"; else -> "选择年份" },
                    color = C.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 26.dp, bottom = 8.dp)
                )
                // Capping the height at 168dp and scrolling inside keeps a long month list from
                // pushing the buttons off the sheet.
                Column(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 168.dp).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    if (mode == 0) {
                        // With no records the hint is shown, and the forEach below then draws
                        // nothing.
                        if (months.isEmpty()) Text(text = "还没有记录", color = C.textSecondary, fontSize = 13.sp)
                        months.forEach { (y, m) ->
                            val label = if (startDay <= 1) "$y 年 $m 月" else "$y 年 $m 月 · ${MonthPeriod.span(YearMonth.of(y, m), startDay)}"
                            // Each row's count rescans the whole day map, so the cost grows with
                            // rows times days. The selection test compares the (year, month) Pair
                            // by value.
                            PickRow(label, "${countOfMonth(startDay, map, y, m)} 条", monthSel == y to m, onClick = MonthSelectAction(y, m, monthSelState, wrongState))
                        }
                    } else {
                        if (years.isEmpty()) Text(text = "还没有记录", color = C.textSecondary, fontSize = 13.sp)
                        // Year rows use the same day map with ranges from ClearRange.year, so with
                        // a later start day a year's boundaries follow the periods.
                        years.forEach { y ->
                            PickRow("$y 年", "${countOfYear(startDay, map, y)} 条", yearSel == y, onClick = YearSelectAction(y, yearSelState, wrongState))
                        }
                    }
                }
            }

            Spacer(Modifier.height(14.dp))

            // ---- 清除密码:未设置时提示去设置,已设置时每次清除都要输入 ----
            if (!hasPwd) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(14.dp)).background(C.fieldBg)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RmxIcon(Remix.KEY_2_LINE, 17.dp, C.textSecondary)
                    Spacer(Modifier.width(8.dp))
                    Text(text = "还没有设置清除密码", color = C.textSecondary, fontSize = 12.5.sp)
                    Spacer(Modifier.weight(1f))
                    // Opens ClearPasswordSheet through showPwdSheetState; the sheet is drawn at
                    // the end of this function.
                    Text(text = "去设置", color = C.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable(onClick = ShowPasswordSheetAction(showPwdSheetState)))
                }
            } else {
                Text(
                    text = "输入清除密码", color = C.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 26.dp, bottom = 8.dp)
                )
                // PinField already strips non-digits and caps the input at 4 characters before
                // PasswordInputAction sees the text.
                PinField(value = pwd, onValueChange = PasswordInputAction(pwdState, wrongState), modifier = Modifier.padding(horizontal = 20.dp))
                // The wrong-password hint outranks the length hint. With 1 to 3 digits the length
                // hint shows; an empty or 4-digit entry shows neither.
                when {
                    wrong -> {
                        Spacer(Modifier.height(6.dp))
                        Text(text = "密码不对", color = C.expense, fontSize = 12.sp, modifier = Modifier.padding(start = 26.dp))
                    }
                    pwd.isNotEmpty() && pwd.length < 4 -> {
                        Spacer(Modifier.height(6.dp))
                        Text(text = "密码要 4 位数字", color = C.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(start = 26.dp))
                    }
                }
            }

            Spacer(Modifier.height(18.dp))

            // The request handler receives every state the flow shares, including hasPwdState and
            // showPwdSheetState, besides the ones doClear needs.
            SheetButtons(
                confirmText = "清除数据",
                onConfirm = ClearRequestAction(store, hasPwdState, showPwdSheetState, pwdState, wrongState, modeState,
                    askConfirmState, monthSelState, startDay, yearSelState, resultMsgState),
                onDismiss = onDismiss,
                danger = true,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
        }
    }

    // Composed after the branch chain, so it sits on top of whichever sheet is showing. On close
    // it rereads the store so a freshly saved password takes effect at once.
    if (showPwdSheet) {
        ClearPasswordSheet(store, onDismiss = {
            showPwdSheet = false
            hasPwd = store.hasClearPassword()
        })
    }
}

/**
 * Performs the deletion for the current selection and writes its outcome into the passed states;
 * it reads the states' current values, not values captured at composition.
 */
internal fun doClear(
    store: AppStore, mode: MutableState<Int>, monthSel: MutableState<Pair<Int, Int>?>, startDay: Int,
    yearSel: MutableState<Int?>, pwd: MutableState<String>, wrong: MutableState<Boolean>, resultText: MutableState<String?>,
) {
    // Month and year modes need a selection and yield null without one; mode 2, or any other
    // value, clears everything.
    val range: Pair<Long, Long>? = when (mode.value) {
        0 -> monthSel.value?.let { ClearRange.month(it.first, it.second, startDay) }
        1 -> yearSel.value?.let { ClearRange.year(it, startDay) }
        else -> ClearRange.all()
    }
    // A null range does nothing: no sound, the PIN is kept and no result is posted.
    if (range != null) {
        // The count shown to the user is whatever clearRange reports as removed, not the
        // precomputed per-day totals.
        val removed = store.clearRange(range.first, range.second)
        Sfx.done()
        // Clears the PIN and the error flag so that a later visit starts empty.
        pwd.value = ""; wrong.value = false
        // Setting this switches ClearDataSheet to its result branch when the sheet's
        // resultMsgState is the one passed in.
        resultText.value = "已清除 $removed 条记录"
    }
}

/** 某个月月度(按 startDay 分期)内的记录条数。 */
private fun countOfMonth(startDay: Int, map: Map<Long, Int>, year: Int, month: Int): Int {
    // The range is inclusive at both ends, so a day key equal to e is counted.
    val (s, e) = ClearRange.month(year, month, startDay)
    return map.filterKeys { it in s..e }.values.sum()
}

/** 某个年度(按 startDay 分期)内的记录条数。 */
private fun countOfYear(startDay: Int, map: Map<Long, Int>, year: Int): Int {
    // Uses the same inclusive test as countOfMonth, over the range ClearRange.year gives for the
    // year and start day.
    val (s, e) = ClearRange.year(year, startDay)
    return map.filterKeys { it in s..e }.values.sum()
}

/** 一行可选项(月份/年份):点击选中。 */
@Composable
private fun PickRow(label: String, sub: String, selected: Boolean, onClick: () -> Unit) {
    val C = LocalJz.current
    // With indication set to null there is no ripple; the tint change and the click sound are the
    // only feedback.
    val src = remember { MutableInteractionSource() }
    // The click sound plays before onClick, so it is heard even when the row is already selected.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) C.accent.copy(alpha = 0.10f) else C.fieldBg)
            .clickable(interactionSource = src, indication = null) { Sfx.click(); onClick() }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RmxIcon(Remix.CALENDAR_LINE, 16.dp, if (selected) C.accent else C.textSecondary)
        Spacer(Modifier.width(10.dp))
        Text(text = label, color = if (selected) C.accent else C.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.weight(1f))
        Text(text = sub, color = C.textSecondary, fontSize = 11.5.sp)
        // The check mark and the accent tint both follow the same selected flag.
        if (selected) {
            Spacer(Modifier.width(8.dp))
            RmxIcon(Remix.CHECK_LINE, 16.dp, C.accent)
        }
    }
}

/** 4 位数字输入框。 */
@Composable
private fun PinField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    val C = LocalJz.current
    Box(
        modifier = modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(14.dp)).background(C.fieldBg),
        contentAlignment = Alignment.CenterStart
    ) {
        // The wide letter spacing spreads the masked dots of a 4-digit PIN across the field.
        val style = TextStyle(color = C.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, letterSpacing = 6.sp)
        // 只保留数字,最多 4 位
        val digitsOnly: (String) -> Unit = remember(onValueChange) {
            { raw -> onValueChange(raw.filter { it.isDigit() }.take(4)) }
        }
        // Every edit goes through digitsOnly, so pasting "12a345" stores "1234" and the value
        // never exceeds 4 digits.
        BasicTextField(
            value = value,
            onValueChange = digitsOnly,
            modifier = Modifier.fillMaxWidth(),
            textStyle = style,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            cursorBrush = SolidColor(C.accent),
            decorationBox = { inner ->
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), contentAlignment = Alignment.CenterStart) {
                    // The placeholder is drawn before inner(), so the cursor and the masked text
                    // render above it.
                    if (value.isEmpty()) Text(text = "••••", color = C.textSecondary.copy(alpha = 0.5f), fontSize = 16.sp, letterSpacing = 4.sp)
                    inner()
                }
            }
        )
    }
}

/** 设置或修改清除密码。 */
@Composable
fun ClearPasswordSheet(store: AppStore, onDismiss: () -> Unit) {
    val C = LocalJz.current
    // Remembered once, so the title and hints keep their wording for this sheet's lifetime even
    // after saving.
    val hasPwd = remember { store.hasClearPassword() }
    val pwdState = remember { mutableStateOf("") }
    val pwd2State = remember { mutableStateOf("") }
    // Holds the error message shown under the fields; the two entry actions receive it along with
    // their field state.
    val errState = remember { mutableStateOf<String?>(null) }
    val pwd by pwdState
    val pwd2 by pwd2State
    val err by errState

    JzSheet(onDismiss = onDismiss) {
        Text(text = if (hasPwd) "修改清除密码" else "设置清除密码", color = C.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(6.dp))
        Text(
            text = if (hasPwd) "只用于「清除数据」，不用输入原密码。" else "只用于「清除数据」，密码只存在本机。",
            color = C.textSecondary, fontSize = 12.5.sp, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
        )
        Spacer(Modifier.height(16.dp))

        // The label says "新密码" when a password already exists, since saving replaces it without
        // the old one.
        FieldLabel(if (hasPwd) "新密码（4 位数字）" else "密码（4 位数字）")
        // Both fields share PinField's digit-only, 4-character filtering, so validation only has
        // to check length and equality.
        PinField(value = pwd, onValueChange = PasswordEntryAction(pwdState, errState), modifier = Modifier.padding(horizontal = 20.dp))
        Spacer(Modifier.height(12.dp))
        FieldLabel("再输一次")
        PinField(value = pwd2, onValueChange = ConfirmEntryAction(pwd2State, errState), modifier = Modifier.padding(horizontal = 20.dp))

        // err is delegated and cannot be smart-cast, hence the fallback to an empty string in the
        // Text below.
        if (err != null) {
            Spacer(Modifier.height(8.dp))
            Text(text = err ?: "", color = C.expense, fontSize = 12.sp, modifier = Modifier.padding(start = 26.dp))
        }

        Spacer(Modifier.height(18.dp))

        // Validity is checked first, so a short entry reports length before any mismatch. pwd2
        // needs no check of its own, because it must equal pwd. Replacing an existing password
        // does not ask for the old one, as the hint above tells the user.
        SheetButtons(confirmText = "保存", onConfirm = SavePasswordAction(store, onDismiss, pwdState, errState, pwd2State),
            onDismiss = onDismiss, modifier = Modifier.padding(horizontal = 20.dp))
    }
}

/**
 * Bold secondary-colour label with a 26dp start inset, the same inset the inline labels in
 * ClearDataSheet use.
 */
@Composable
private fun FieldLabel(text: String) {
    val C = LocalJz.current
    Text(text = text, color = C.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 26.dp, bottom = 8.dp))
}

/**
 * Equal-width segments; the one whose index equals selected is filled with the accent colour, and
 * an out-of-range selected value highlights none.
 */
@Composable
private fun SegmentedRow(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    val C = LocalJz.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(C.fieldBg)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each segment gets weight 1f, so the available width is split evenly however many labels
        // are passed.
        labels.forEachIndexed { idx, label ->
            val on = idx == selected
            // Remembered by position inside the loop, so each segment keeps its own interaction
            // source across recompositions.
            val src = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(36.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (on) C.accent else Color.Transparent)
                    .clickable(interactionSource = src, indication = null) { Sfx.click(); onSelect(idx) },
                contentAlignment = Alignment.Center
            ) {
                // White text is used only on the accent-filled segment; the others use the
                // secondary text colour on the transparent background.
                Text(text = label, color = if (on) Color.White else C.textSecondary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
