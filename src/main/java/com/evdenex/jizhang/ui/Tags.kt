/*
 * Draws tag chips, color dots and the sheets that create, edit, delete and multi-select tags
 * stored through AppStore's dao. Colors stay as hex strings from TAG_COLORS or the tag itself and
 * are turned into Compose colors by parseHexColor only when drawn. TagPickerSheet keeps its own
 * selection set and can open TagEditSheet above itself; a newly created id comes back through
 * onSaved and is added to that set. Each write shown here (addTag, updateTag, deleteTag) is
 * followed by store.bump(), and the picker re-reads store.dao.tags() keyed on store.dataVersion,
 * so its list picks up those writes.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tag
import kotlinx.coroutines.delay

/** 预设的 8 个标签配色 */
val TAG_COLORS = listOf("#1677FF", "#07C160", "#E08700", "#E5484D", "#8B5CF6", "#0EA5B7", "#D946A6", "#8A919E")

/** 把 "#RRGGBB" 解析成 Compose Color，解析失败就给个中性灰兜底 */
fun parseHexColor(hex: String?): Color = runCatching {
    // A null hex returns the gray from parseHexColor itself, since runCatching is inline;
    // otherwise spaces and one leading # are stripped before the length check.
    val h = hex?.trim()?.removePrefix("#") ?: return Color(0xFF8A919E)
    when (h.length) {
        // Six digits get full alpha ORed in, e.g. "07C160" becomes 0xFF07C160; a non-hex character
        // makes toLong throw, and getOrElse turns that into the gray.
        6 -> Color((0xFF000000L or h.toLong(16)).toInt())
        // Eight digits are taken as AARRGGBB unchanged, e.g. "80FF0000" is half-transparent red;
        // toInt keeps the low 32 bits.
        8 -> Color(h.toLong(16).toInt())
        else -> Color(0xFF8A919E)
    }
}.getOrElse { Color(0xFF8A919E) }

/** 一个彩点：标签颜色指示 */
@Composable
fun TagDot(colorHex: String, size: Dp = 10.dp) {
    // The hex is parsed on every composition, so a bad color string shows as the gray dot instead
    // of failing.
    Box(Modifier.size(size).clip(CircleShape).background(parseHexColor(colorHex)))
}

/** 标签小胶囊：淡色底 + 品牌字。[onRemove] 给了就带个小 × */
@Composable
fun TagChip(name: String, onRemove: (() -> Unit)? = null) {
    val c = LocalJz.current
    // Dark theme uses its accentSoft tint, light theme a fixed pale blue; TagPickChip and
    // AddTagChip make the same choice.
    val bg = if (c.isDark) c.accentSoft else Color(0xFFEEF2FE)
    Row(
        Modifier
            .clip(RoundedCornerShape(9.dp))
            .background(bg)
            .padding(start = 10.dp, top = 5.dp, end = if (onRemove != null) 7.dp else 10.dp, bottom = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(name, color = c.accent, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, maxLines = 1, softWrap = false)
        // The × only exists when onRemove is given, which is also why the end padding above
        // shrinks from 10 to 7.
        if (onRemove != null) {
            Spacer(Modifier.width(4.dp))
            Box(
                Modifier.size(15.dp).clip(CircleShape).clickable(onClick = onRemove),
                contentAlignment = Alignment.Center
            ) { RmxIcon(Remix.CLOSE_LINE, size = 11.dp, color = c.accent) }
        }
    }
}

/** 颜色选择器：8 个色点单选 */
@Composable
fun TagColorPicker(selected: String, onSelect: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
        for (col in TAG_COLORS) {
            // Compared ignoring case, so a stored "#07c160" still shows its check; a color outside
            // TAG_COLORS shows no check at all.
            val isSel = col.equals(selected, ignoreCase = true)
            Box(
                Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(parseHexColor(col))
                    .clickable { onSelect(col) },
                contentAlignment = Alignment.Center
            ) {
                // The check on a white glyph marks the single selected dot.
                if (isSel) RmxIcon(Remix.CHECK_LINE, size = 17.dp, color = Color.White)
            }
        }
    }
}

/** 新建 / 编辑标签的弹层 */
@Composable
fun TagEditSheet(store: AppStore, tag: Tag?, onDismiss: () -> Unit, onSaved: (Long) -> Unit = {}) {
    val c = LocalJz.current
    val ctx = LocalContext.current
    // The state object is kept separately from the delegated name because TagNameLimiter is handed
    // the state itself.
    val nameState = remember { mutableStateOf(tag?.name ?: "") }
    var name by nameState
    // A new tag starts on the first preset color; an edit keeps its stored color.
    var color by remember { mutableStateOf(tag?.color ?: TAG_COLORS.first()) }
    var confirmDelete by remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    // Keyed on Unit, so it runs once when the sheet enters composition and only for new tags; the
    // 220 ms wait comes first, and runCatching swallows a failed focus request.
    LaunchedEffect(Unit) {
        if (tag == null) {
            delay(220)
            runCatching { focus.requestFocus() }
        }
    }
    // Names are trimmed and a blank one is refused. A new tag reports its id from addTag through
    // onSaved; both a new tag and an edit call bump, so lists keyed on dataVersion show the
    // change. The sheet closes only on success, so after a failure toast the input is kept.
    val save: () -> Unit = {
        val n = name.trim()
        if (n.isEmpty()) MsgUtil.show(ctx, "请输入标签名称")
        else runCatching {
            if (tag == null) {
                onSaved(store.dao.addTag(n, color))
                store.bump()
            } else {
                store.dao.updateTag(tag.copy(name = n, color = color))
                store.bump()
            }
            onDismiss()
        }.onFailure { MsgUtil.show(ctx, "保存失败") }
    }

    // Everything below draws inside JzSheet; the delete confirmation further down is composed
    // outside it.
    JzSheet(onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
            Text(if (tag == null) "新建标签" else "编辑标签", color = c.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(14.dp))
            OutlinedTextField(
                value = name,
                onValueChange = TagNameLimiter(nameState),
                label = { Text("标签名称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().focusRequester(focus)
            )
            Spacer(Modifier.height(14.dp))
            Text("选择颜色", color = c.textSecondary, fontSize = 12.5.sp)
            Spacer(Modifier.height(8.dp))
            TagColorPicker(color) { color = it }
            Spacer(Modifier.height(18.dp))
            // A new tag gets the shared save/cancel buttons; an existing one gets a delete and
            // confirm pair instead.
            if (tag == null) {
                SheetButtons("保存", save, onDismiss)
            } else {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Delete does not remove anything here; it only raises confirmDelete, which
                    // shows the confirmation sheet below.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(48.dp)
                            .clip(RoundedCornerShape(15.dp))
                            .background(Color(0xFFFDECEC))
                            .clickable { confirmDelete = true },
                        contentAlignment = Alignment.Center
                    ) { Text("删除", color = c.expense, fontSize = 14.5.sp, fontWeight = FontWeight.Bold) }
                    Box(
                        Modifier
                            .weight(1f)
                            .height(48.dp)
                            .clip(RoundedCornerShape(15.dp))
                            .background(c.accent)
                            .clickable { save() },
                        contentAlignment = Alignment.Center
                    ) { Text("确定", color = Color.White, fontSize = 14.5.sp, fontWeight = FontWeight.Bold) }
                }
            }
        }
    }
    // The null check also lets tag be used as non-null inside this block.
    if (confirmDelete && tag != null) {
        // Usage is read on each recomposition while the confirm is shown; a tag missing from the
        // map counts as 0, which picks the shorter message.
        val count = store.dao.tagUsage()[tag.id] ?: 0L
        val tip = if (count == 0L) {
            "「${tag.name}」没有记录使用，可直接删除。"
        } else {
            "「${tag.name}」被 $count 条记录使用，删除后这些记录将不再带该标签。"
        }
        // Confirming deletes, bumps, then closes both the confirm and the edit sheet; dismissing
        // only clears confirmDelete and leaves the edit sheet open.
        JzConfirmSheet(
            "删除标签？",
            tip,
            "删除",
            onConfirm = {
                store.dao.deleteTag(tag.id)
                store.bump()
                confirmDelete = false
                onDismiss()
            },
            onDismiss = { confirmDelete = false },
            danger = true
        )
    }
}

/**
 * 多选标签的弹层。[selected] 初始选中的标签 id，[onConfirm] 回传新集合。
 * 弹层里新建的标签会直接加入选中集合。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TagPickerSheet(
    store: AppStore,
    selected: Set<Long>,
    onConfirm: (Set<Long>) -> Unit,
    onDismiss: () -> Unit
) {
    val c = LocalJz.current
    // 标签列表订阅 dataVersion：弹层开着时外部新增/删除标签，列表自动刷新，不读停在打开那一刻
    val tags = remember(store.dataVersion) { store.dao.tags() }
    // The caller's set is copied once, so toggles never touch it, and a later change to selected
    // is ignored while this sheet stays composed.
    var sel by remember { mutableStateOf(selected.toMutableSet()) }
    var creating by remember { mutableStateOf(false) }
    // One remembered interaction source lets the overlay below be clickable without a ripple.
    val sink = remember { MutableInteractionSource() }

    JzSheet(onDismiss) {
        // 新建标签时盖一层遮罩吞掉点击，不穿透到底下的选择内容
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
                Text("选择标签", color = c.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                if (tags.isEmpty()) {
                    Text("还没有标签，点下面的「新建标签」建一个", color = c.textSecondary, fontSize = 13.sp)
                    Spacer(Modifier.height(12.dp))
                }
                // 标签多时限高 + 内部滚动
                FlowRow(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 340.dp)
                        .verticalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                    verticalArrangement = Arrangement.spacedBy(9.dp)
                ) {
                    // Each tap builds a fresh set and assigns it to sel, so the state sees a new
                    // reference and recomposes; e.g. sel {1, 3} and a tap on 3 gives {1}.
                    for (t in tags) TagPickChip(t.name, t.color, t.id in sel) {
                        sel = if (t.id in sel) sel.toMutableSet().apply { remove(t.id) }
                        else sel.toMutableSet().apply { add(t.id) }
                    }
                    // The add chip sits at the end of the same flow, so it scrolls with the tags.
                    AddTagChip { creating = true }
                }
                Spacer(Modifier.height(16.dp))
                // Confirm hands back the current sel; cancel drops every toggle made in this
                // session.
                SheetButtons("确定", { onConfirm(sel) }, onDismiss)
            }
            // matchParentSize makes the dimmer cover exactly the column, and the empty click
            // handler stops taps reaching the chips beneath it.
            if (creating) Box(
                Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.45f))
                    .clickable(indication = null, interactionSource = sink) { }
            )
        }
    }
    // A tag saved here is added to the selection, e.g. {1} plus new id 7 gives {1, 7}; the bump
    // inside save changes dataVersion, so the new chip appears already selected.
    if (creating) TagEditSheet(store, tag = null, onDismiss = { creating = false }, onSaved = { sel = (sel + it).toMutableSet() })
}

/** 选择弹层里的可选标签：无选中 淡底，选中 品牌描边 + 打勾 */
@Composable
private fun TagPickChip(name: String, color: String, selected: Boolean, onClick: () -> Unit) {
    val c = LocalJz.current
    // A 50 percent corner gives fully round pill ends.
    val shape = RoundedCornerShape(50)
    Row(
        Modifier
            .clip(shape)
            .background(if (selected) (if (c.isDark) c.accentSoft else Color(0xFFEEF2FE)) else c.fieldBg)
            .then(if (selected) Modifier.border(1.dp, c.accent, shape) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dot keeps the tag's own color in both states, while the text switches to the accent
        // when selected.
        TagDot(color, size = 9.dp)
        Spacer(Modifier.width(7.dp))
        Text(
            name,
            color = if (selected) c.accent else c.textPrimary,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
        // The check icon appears only for selected chips, together with the bold text.
        if (selected) {
            Spacer(Modifier.width(6.dp))
            RmxIcon(Remix.CHECK_LINE, size = 13.dp, color = c.accent)
        }
    }
}

/** 选择弹层里的「新建标签」入口：品牌胶囊（淡底 + 品牌字 + 加号），点开新建弹层 */
@Composable
private fun AddTagChip(onClick: () -> Unit) {
    val c = LocalJz.current
    // Uses the same pale or accentSoft tint as TagChip, so the add entry reads as a tag-style
    // button.
    Row(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(if (c.isDark) c.accentSoft else Color(0xFFEEF2FE))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RmxIcon(Remix.ADD_LINE, size = 14.dp, color = c.accent)
        Spacer(Modifier.width(5.dp))
        Text("新建标签", color = c.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
