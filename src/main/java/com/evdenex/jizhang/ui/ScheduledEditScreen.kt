/*
 * Renders the form for adding or editing a recurring bookkeeping entry (a Sched) and writes it
 * back through AppStore. The entry being edited and the category and tag lists are loaded from
 * store.dao, and the form fields are remembered state seeded from that entry, or from defaults
 * when adding. Tapping a row only flips a show flag. The matching picker sheet is drawn after the
 * main column so it layers over the form, and it writes its result back into the shared field
 * state. Saving validates the fields, builds a Sched that carries over the stored bookkeeping
 * fields when editing, and then calls either the add or the update path before leaving through
 * onBack.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Sched
import com.evdenex.jizhang.data.SchedRepeat
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.Money
import com.evdenex.jizhang.util.Sfx

import java.time.LocalDate

/** 添加 / 编辑 定时记账(周期性记账 · 首次日期推算). */
@Composable
fun ScheduledEditScreen(store: AppStore, editId: Long?, onBack: () -> Unit) {
    val t = LocalJz.current
    val ctx = LocalContext.current
    // The version is read here only so it can key the two list queries below, which are re-run
    // when it changes instead of on every recomposition.
    val dataVersion = store.dataVersion

    // Null means add mode. The title, the delete button, the save branch and the fields kept from
    // the stored row all depend on whether this is null.
    val existing = remember(editId) { editId?.let { store.dao.scheduleById(it) } }
    val allCats = remember(dataVersion) { store.dao.categories() }
    val allTags = remember(dataVersion) { store.dao.tags() }

    // These field states are seeded once from the existing entry on first composition. A
    // categoryId or tagId of 0 means nothing is selected, and the first date is an epoch day that
    // defaults to today.
    var categoryId by remember { mutableStateOf(existing?.categoryId ?: 0L) }
    var tagId by remember { mutableStateOf(existing?.tagId ?: 0L) }
    var firstDate by remember { mutableStateOf(existing?.firstEpochDay ?: LocalDate.now().toEpochDay()) }
    var amountText by remember { mutableStateOf(existing?.let { Money.centsToPlain(it.amountCents) } ?: "") }
    var note by remember { mutableStateOf(existing?.note ?: "") }
    var repeat by remember { mutableStateOf(existing?.repeat ?: SchedRepeat.MONTHLY) }

    var showCat by remember { mutableStateOf(false) }
    var showTag by remember { mutableStateOf(false) }
    var showDate by remember { mutableStateOf(false) }
    var showRepeat by remember { mutableStateOf(false) }
    var askDelete by remember { mutableStateOf(false) }

    // This lookup is null both when nothing is picked and when the stored category id is not in
    // the loaded list, so save then refuses with the category toast.
    val cat = allCats.firstOrNull { it.id == categoryId }
    val tag = allTags.firstOrNull { it.id == tagId }
    // The amount is parsed on demand from the current text, so the text field stays the single
    // source of the amount.
    fun amountCents(): Long = Money.parseToCents(amountText)
    // With no category picked this is false, so the currency sign and the amount text use the
    // expense colour.
    val isIncome = cat?.type == TxType.INCOME

    // Checks run in order: the category first, then the amount. Only one toast is shown, and the
    // screen stays open on either failure.
    fun save() {
        val cents = amountCents()
        when {
            cat == null -> Toast.makeText(ctx, "请选择记账类别", Toast.LENGTH_SHORT).show()
            // A zero or negative parsed amount is rejected as missing.
            cents <= 0 -> Toast.makeText(ctx, "请输入金额", Toast.LENGTH_SHORT).show()
            else -> {
                // When editing, id, enabled, lastGeneratedEpochDay and createdAt are copied from
                // the stored row, so an edit does not re-enable the entry or reset how far it has
                // been generated. A new entry gets id 0, enabled true, 0 as its last generated day
                // and the current time. The type always follows the chosen category.
                val s = Sched(
                    id = existing?.id ?: 0L,
                    type = cat.type,
                    amountCents = cents,
                    categoryId = cat.id,
                    tagId = tagId,
                    note = note.trim(),
                    firstEpochDay = firstDate,
                    repeat = repeat,
                    enabled = existing?.enabled ?: true,
                    lastGeneratedEpochDay = existing?.lastGeneratedEpochDay ?: 0L,
                    createdAt = existing?.createdAt ?: System.currentTimeMillis()
                )
                // On add, only a positive returned id counts as success and triggers the sound and
                // store.catchUpScheduled(). onBack still runs when the id is not positive.
                if (existing == null) {
                    val idNew = store.addSchedule(s)
                    if (idNew > 0) {
                        Sfx.done()
                        store.catchUpScheduled()
                    }
                } else {
                    // The update path plays the done sound without checking a result and does not
                    // call catchUpScheduled.
                    store.updateSchedule(s)
                    Sfx.done()
                }
                onBack()
            }
        }
    }

    Column(
        Modifier.fillMaxSize().background(t.bg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars)
    ) {
        Row(
            Modifier.fillMaxWidth().padding(start = 12.dp, end = 16.dp, top = 8.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "取消", fontSize = 15.sp, color = t.textPrimary,
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable { onBack() }
                    .padding(horizontal = 8.dp, vertical = 6.dp)
            )
            Spacer(Modifier.weight(1f))
            Text(
                if (existing == null) "添加定时记账" else "编辑定时记账", fontSize = 17.sp,
                fontWeight = FontWeight.ExtraBold, color = t.textPrimary
            )
            Spacer(Modifier.weight(1f))
            Text(
                "保存", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = t.accent,
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).clickable { save() }
                    .padding(horizontal = 8.dp, vertical = 6.dp)
            )
        }

        // The form scrolls independently, so the header row with cancel and save stays fixed above
        // it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp).padding(bottom = 24.dp)
        ) {
            // 条目：类别（带分类图标）/ 标签 / 首次记账日期 / 重复
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    FormRow(
                        label = "记账类别",
                        value = cat?.name ?: "请选择类别",
                        valueHighlight = cat != null,
                        leading = { CategoryLeadingSlot(cat) },
                        onClick = { showCat = true }
                    )
                    MineDivider()
                    FormRow(
                        label = "标签", value = tag?.name ?: "不添加标签", valueHighlight = tag != null,
                        onClick = { showTag = true }
                    )
                    MineDivider()
                    // The epoch day is converted back to a LocalDate only for display, in
                    // year年month月day日 form.
                    val d = LocalDate.ofEpochDay(firstDate)
                    FormRow(
                        label = "首次记账日期", value = "${d.year}年${d.monthValue}月${d.dayOfMonth}日",
                        valueHighlight = true,
                        onClick = { showDate = true }
                    )
                    MineDivider()
                    FormRow(
                        label = "重复", value = SchedRepeat.label(repeat), valueHighlight = true,
                        onClick = { showRepeat = true }
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // 金额 / 备注
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("金额", modifier = Modifier.width(84.dp), fontSize = 14.5.sp, color = t.textPrimary)
                        Text(
                            "¥", fontSize = 16.sp, fontWeight = FontWeight.Bold,
                            color = if (isIncome) t.income else t.expense
                        )
                        Spacer(Modifier.width(6.dp))
                        AmountField(
                            value = amountText, onValue = { amountText = it },
                            tint = if (isIncome) t.income else t.expense,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    MineDivider()
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("备注", modifier = Modifier.width(84.dp), fontSize = 14.5.sp, color = t.textPrimary)
                        PlainField(value = note, onValue = { note = it }, placeholder = "选填", modifier = Modifier.weight(1f))
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            Text(
                "到点会自动生成一条记录（分类 / 标签 / 金额 / 备注照抄这条设置）。重复按首次日期推算：如首次 1 月 31 日，每月就是 2/28、3/31…",
                modifier = Modifier.padding(start = 4.dp),
                fontSize = 11.5.sp, color = t.textSecondary
            )

            // Delete is offered only in edit mode, because a new entry has no stored id to delete.
            if (existing != null) {
                Spacer(Modifier.height(16.dp))
                Box(
                    Modifier.fillMaxWidth().height(48.dp).clip(RoundedCornerShape(15.dp)).background(t.fieldBg)
                        .clickable { askDelete = true },
                    contentAlignment = Alignment.Center
                ) { Text("删除这条定时记账", fontSize = 14.5.sp, fontWeight = FontWeight.Bold, color = t.expense) }
                Spacer(Modifier.height(8.dp))
                Text(
                    "只停止自动生成，已生成的记录保留。", fontSize = 11.5.sp, color = t.textSecondary,
                    modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center
                )
            }
        }
    }

    // The category sheet gets null instead of 0 when nothing is picked, so no cell is highlighted.
    // Picking a category closes the sheet in the same step.
    if (showCat) {
        SchedCategorySheet(
            cats = allCats, selectedId = categoryId.takeIf { it > 0 },
            onPick = { categoryId = it.id; showCat = false }, onDismiss = { showCat = false }
        )
    }
    // The tag picker works with a set, but this screen keeps only its first element, so a schedule
    // holds at most one tag. An empty selection maps back to 0, meaning no tag.
    if (showTag) {
        TagPickerSheet(
            store = store, selected = if (tagId > 0) setOf(tagId) else emptySet(),
            onConfirm = { sel -> tagId = sel.firstOrNull() ?: 0L; showTag = false },
            onDismiss = { showTag = false }
        )
    }
    if (showDate) {
        // The picker state is created each time the sheet opens, starting from the current first
        // date. Epoch day times 86_400_000 gives UTC-midnight millis, which is the form the
        // Material3 date picker uses; for example, day 10 becomes 864_000_000.
        val dpState = rememberDatePickerState(initialSelectedDateMillis = firstDate * 86_400_000L)
        JzSheet(onDismiss = { showDate = false }) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                DatePicker(state = dpState, showModeToggle = false)
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top
                ) {
                    Box(
                        Modifier.weight(1f).height(46.dp).clip(RoundedCornerShape(15.dp)).background(t.fieldBg)
                            .clickable { showDate = false }, contentAlignment = Alignment.Center
                    ) { Text("取消", fontSize = 14.5.sp, fontWeight = FontWeight.Bold, color = t.textSecondary) }
                    Box(
                        Modifier.weight(1f).height(46.dp).clip(RoundedCornerShape(15.dp)).background(t.accent)
                            .clickable {
                                val ms = dpState.selectedDateMillis
                                // Integer division turns the picker's UTC millis back into an
                                // epoch day, so 864_000_000 gives day 10. A null, zero or negative
                                // selection leaves the date unchanged.
                                if (ms != null && ms > 0) firstDate = ms / 86_400_000L
                                showDate = false
                            },
                        contentAlignment = Alignment.Center
                    ) { Text("确定", fontSize = 14.5.sp, fontWeight = FontWeight.Bold, color = Color.White) }
                }
                Spacer(Modifier.height(6.dp))
            }
        }
    }
    if (showRepeat) {
        JzSheet(onDismiss = { showRepeat = false }) {
            Text(
                "重复周期", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = t.textPrimary,
                modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(10.dp))
            // The current value is passed as a lambda, so the check mark reads the latest repeat
            // value. Picking an option sets it and closes the sheet in one click.
            JzCard(Modifier.fillMaxWidth()) { RepeatOptions(current = { repeat }, onPick = { repeat = it; showRepeat = false }) }
        }
    }
    // The existing != null check also lets existing.id be used without a null check. After
    // deleting, the flag is cleared and the screen leaves through onBack.
    if (askDelete && existing != null) {
        JzConfirmSheet(
            title = "删除这条定时记账？", message = "只停止自动生成，已生成的记录保留。",
            confirmText = "删除", danger = true,
            onConfirm = {
                store.deleteSchedule(existing.id)
                askDelete = false
                onBack()
            },
            onDismiss = { askDelete = false }
        )
    }
}

/**
 * The whole row is the click target, and the click sound plays before onClick. The value is kept
 * to one line with an ellipsis, so a long name does not push the arrow off the row. valueHighlight
 * picks the primary colour for a real value and the secondary colour for placeholder text.
 */
@Composable
private fun FormRow(
    label: String, value: String, valueHighlight: Boolean,
    leading: (@Composable () -> Unit)? = null, onClick: () -> Unit
) {
    val t = LocalJz.current
    Row(
        Modifier.fillMaxWidth().clickable { Sfx.click(); onClick() }.padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 12dp gap is added only when a leading slot is given, so rows without an icon start
        // flush at the padding.
        if (leading != null) {
            leading()
            Spacer(Modifier.width(12.dp))
        }
        Text(label, modifier = Modifier.weight(1f), fontSize = 14.5.sp, color = t.textPrimary)
        Text(
            value, fontSize = 14.sp,
            color = if (valueHighlight) t.textPrimary else t.textSecondary,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        Spacer(Modifier.width(6.dp))
        RmxIcon(Remix.ARROW_RIGHT_S_LINE, 14.dp, t.textSecondary.copy(alpha = 0.6f))
    }
}

/** 「记账类别」行前的分类图标；还没选类别时是「其他」的占位图标。 */
@Composable
private fun CategoryLeadingSlot(cat: Category?) {
    // With no category chosen, the "other" icon key is used so the row keeps its height and
    // alignment.
    CatCircle(cat?.iconKey ?: "other", size = 30.dp)
}

/** 重复周期选项：每天 / 每周 / 每月 / 每年，当前项打勾。 */
@Composable
private fun RepeatOptions(current: () -> Int, onPick: (Int) -> Unit) {
    val t = LocalJz.current
    Column {
        // A divider is placed between options but not above the first one. The check mark goes on
        // the option equal to the current value, and the list's order follows SchedRepeat.ALL.
        SchedRepeat.ALL.forEachIndexed { i, r ->
            if (i > 0) MineDivider()
            Row(
                Modifier.fillMaxWidth().clickable { Sfx.click(); onPick(r) }.padding(horizontal = 16.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(SchedRepeat.label(r), modifier = Modifier.weight(1f), fontSize = 14.5.sp, color = t.textPrimary)
                if (current() == r) RmxIcon(Remix.CHECK_LINE, 17.dp, t.accent)
            }
        }
    }
}

@Composable
private fun AmountField(
    value: String, onValue: (String) -> Unit, tint: Color, modifier: Modifier = Modifier
) {
    val t = LocalJz.current
    // The container and indicator colours are transparent so the field blends into the card row.
    // The tint follows the income or expense colour chosen by the caller.
    TextField(
        value = value,
        // 只保留数字和小数点，最多 12 位
        onValueChange = { raw -> onValue(raw.filter { it.isDigit() || it == '.' }.take(12)) },
        modifier = modifier,
        placeholder = { Text("请输入金额", fontSize = 14.sp, color = t.textSecondary) },
        textStyle = TextStyle(color = tint, fontSize = 16.sp, fontWeight = FontWeight.Bold),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
            cursorColor = t.accent, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent
        )
    )
}

@Composable
private fun PlainField(
    value: String, onValue: (String) -> Unit, placeholder: String, modifier: Modifier = Modifier
) {
    val t = LocalJz.current
    // Unlike the amount field, this one passes text through unfiltered. The note is only trimmed
    // when save builds the Sched.
    TextField(
        value = value, onValueChange = onValue, modifier = modifier,
        placeholder = { Text(placeholder, fontSize = 14.sp, color = t.textSecondary) },
        textStyle = TextStyle(color = t.textPrimary, fontSize = 14.5.sp),
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
            cursorColor = t.accent, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/** 类别选择弹层：按支出 / 收入分组，每行 4 个。 */
@Composable
private fun SchedCategorySheet(
    cats: List<Category>, selectedId: Long?,
    onPick: (Category) -> Unit, onDismiss: () -> Unit
) {
    val t = LocalJz.current
    JzSheet(onDismiss = onDismiss) {
        Text(
            "选择类别", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = t.textPrimary,
            modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(10.dp))
        // The grid is capped at 420dp and scrolls inside the sheet, so long category lists do not
        // push the sheet off screen.
        Column(Modifier.fillMaxWidth().heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
            // Expense categories are listed before income ones, each under its own heading.
            // Categories of any other type are not shown here.
            listOf(TxType.EXPENSE to "支出", TxType.INCOME to "收入").forEach { (type, head) ->
                Text(head, fontSize = 11.5.sp, color = t.textSecondary, modifier = Modifier.padding(start = 6.dp, top = 4.dp, bottom = 4.dp))
                // Categories are laid out four per row, so 10 categories give rows of 4, 4 and 2.
                cats.filter { it.type == type }.chunked(4).forEach { row ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        row.forEach { c ->
                            val sel = selectedId != null && c.id == selectedId
                            Column(
                                modifier = Modifier.weight(1f).clip(RoundedCornerShape(14.dp))
                                    .background(if (sel) t.accentSoft else Color.Transparent)
                                    .clickable { onPick(c) }.padding(vertical = 8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                CatCircle(c.iconKey, size = 44.dp)
                                Spacer(Modifier.height(5.dp))
                                Text(
                                    c.name, fontSize = 11.5.sp, color = if (sel) t.accent else t.textSecondary,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                        // The short last row is padded with weighted spacers, so in a row of 2,
                        // two spacers fill in and each cell stays a quarter of the width.
                        repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}
