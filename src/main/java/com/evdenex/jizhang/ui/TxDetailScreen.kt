/*
 * Shows one bookkeeping record as a full screen: a back header, a large card with category and
 * signed amount, an info card with date, note, receipt thumbnails and tags, and delete and edit
 * buttons. The record, its category and its tags are re-read from store.dao inside remember blocks
 * keyed on store.dataVersion, so a data change rebuilds them, and the passed tx is only a
 * fallback. Delete opens a confirm sheet whose confirm calls deleteTx, then commitDelete, then
 * onDeleted. Tapping a thumbnail stores its index in viewerIndex, which opens a full-screen pager
 * dialog. Private helpers share one geometry (16dp padding, 30dp icon, 11dp gap) so dividers line
 * up with row text.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.data.TxType
import com.evdenex.jizhang.util.Dates
import com.evdenex.jizhang.util.Money

/**
 * 记录详情：大色块大额展示 + 信息卡 + 图片/标签。
 * 底部「删除」走二次确认 sheet，「编辑」交给 onEdit。
 */
@Composable
fun TxDetailScreen(
    store: AppStore,
    tx: Tx,
    onBack: () -> Unit,
    onEdit: (Tx) -> Unit,
    onDeleted: () -> Unit,
) {
    // Theme values (colours) for the whole screen come from the LocalJz composition local.
    val j = LocalJz.current
    // 从库重读当前记录，数据变更后随之刷新；读不到时退回传入的 tx。
    val dataVersion = store.dataVersion
    // The `?: tx` sits outside remember, so the cached value is the nullable lookup itself. The
    // DAO is queried again only when dataVersion or tx.id changes.
    val current = remember(dataVersion, tx.id) { store.dao.txById(tx.id) } ?: tx
    // Linear scan of every category. It is keyed on current.categoryId as well, so a record whose
    // category changed is matched again; no match gives null.
    val category = remember(dataVersion, current.categoryId) {
        store.dao.categories().firstOrNull { cat -> cat.id == current.categoryId }
    }
    // A missing category falls back to the "other" icon key and the 未分类 name.
    val icon = category?.iconKey ?: "other"
    val catName = category?.name ?: "未分类"
    // Keyed on current.id, so the tag list follows the record actually shown.
    val tags = remember(dataVersion, current.id) { store.dao.txTags(current.id) }
    var showDelete by remember { mutableStateOf(false) }
    // Any value outside the image index range means closed; the check before ImageViewer enforces
    // this.
    var viewerIndex by remember { mutableStateOf(-1) } // -1=未打开

    // Both inset paddings sit on the outer column, so the header and the scrolling body both stay
    // clear of the status and navigation bars.
    Column(
        Modifier
            .fillMaxSize()
            .background(j.bg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(start = 12.dp, top = 10.dp, end = 16.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(j.card)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) { RmxIcon(Remix.ARROW_LEFT_S_LINE, size = 22.dp, color = j.textPrimary) }
            Spacer(Modifier.width(12.dp))
            Text("记录详情", fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, color = j.textPrimary)
        }
        // Padding comes after verticalScroll, so it pads the scrolled content rather than the
        // viewport.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp),
        ) {
            // ── 大色块：分类 + 大额 ──
            JzCard(Modifier.fillMaxWidth(), 22.dp) {
                Column(
                    Modifier.fillMaxWidth().padding(vertical = 26.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CatCircle(icon, size = 56.dp)
                    Spacer(Modifier.height(13.dp))
                    // Any type other than EXPENSE is labelled 收入. The same two-way test picks the
                    // sign and colour of the amount below.
                    Text(
                        "$catName · ${if (current.type == TxType.EXPENSE) "支出" else "收入"}",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        color = j.textSecondary,
                    )
                    Spacer(Modifier.height(6.dp))
                    // For an EXPENSE with amountCents 1250 this draws "-" followed by
                    // Money.format(1250) in the expense colour; any other type gets "+" and the
                    // income colour.
                    Text(
                        "${if (current.type == TxType.EXPENSE) "-" else "+"}${Money.format(current.amountCents)}",
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Light,
                        letterSpacing = (-1.5).sp,
                        color = if (current.type == TxType.EXPENSE) j.expense else j.income,
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // ── 信息卡：时间 / 备注 / 凭证图片 / 标签 ──
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    // Two different fields are shown: the title is the record's day from
                    // dateEpochDay, and the sub line is the time-of-day of createdAt.
                    InfoRow(
                        code = Remix.CALENDAR_LINE,
                        title = Dates.headerCn(Dates.fromEpochDay(current.dateEpochDay)),
                        sub = "记账时间 ${Dates.timeHm(current.createdAt)}",
                    )
                    DividerLine()
                    // A note that is empty or whitespace-only shows the 无备注 placeholder in the
                    // dimmed colour.
                    InfoRow(
                        code = Remix.STICKY_NOTE_LINE,
                        title = current.note.ifBlank { "无备注" },
                        dim = current.note.isBlank(),
                    )
                    // 凭证图片：横向滚动的缩略图，点击打开查看器
                    if (current.images.isNotEmpty()) {
                        // Each divider is emitted only together with the section below it, so no
                        // divider is left hanging when images or tags are absent.
                        DividerLine()
                        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                InfoIcon(Remix.IMAGE_2_LINE)
                                Spacer(Modifier.width(11.dp))
                                Text(
                                    "${current.images.size} 张凭证",
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                    color = j.textPrimary,
                                )
                            }
                            Spacer(Modifier.height(10.dp))
                            Row(
                                Modifier.horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(9.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The thumbnail's own index is stored so the viewer opens on the
                                // tapped image.
                                current.images.forEachIndexed { i, p ->
                                    TxThumb(p) { viewerIndex = i }
                                }
                            }
                        }
                    }
                    // The tag section and its divider are left out entirely when the record has no
                    // tags.
                    if (tags.isNotEmpty()) {
                        DividerLine()
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            InfoIcon(Remix.PRICE_TAG_3_LINE)
                            Spacer(Modifier.width(11.dp))
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                // FlowRow wraps the chips onto further lines instead of
                                // overflowing the row width.
                                tags.forEach { t -> TagChip(t.name) }
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(20.dp))

            // ── 底栏：删除 + 编辑 ──
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This button only raises the confirm flag; nothing is deleted until the sheet is
                // confirmed.
                Row(
                    Modifier
                        .height(48.dp)
                        .weight(1f)
                        .clip(RoundedCornerShape(15.dp))
                        .background(Color(0xFFFDECEC))
                        .clickable { showDelete = true },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RmxIcon(Remix.DELETE_BIN_6_LINE, size = 18.dp, color = j.expense)
                    Spacer(Modifier.width(6.dp))
                    Text("删除", fontSize = 14.5.sp, fontWeight = FontWeight.Bold, color = j.expense)
                }
                // Edit hands over the freshly read record, not the tx this screen was opened with.
                Row(
                    Modifier
                        .height(48.dp)
                        .weight(1f)
                        .clip(RoundedCornerShape(15.dp))
                        .background(j.accent)
                        .clickable { onEdit(current) },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RmxIcon(Remix.EDIT_2_LINE, size = 18.dp, color = Color.White)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "编辑",
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                    )
                }
            }
        }
    }

    // The sheet is composed after the main column, outside its layout.
    if (showDelete) {
        // The message shows the amount unsigned with a ¥ prefix, whatever the record type.
        val sub = "$catName  ¥${Money.format(current.amountCents)}  ·  删除后不可恢复"
        // In onConfirm the sheet is hidden first, then deleteTx and commitDelete run in that
        // order, and only then onDeleted. If a later lookup returns null, current falls back to
        // tx, so this screen still has data to draw until the caller reacts.
        JzConfirmSheet(
            title = "删除这条记录？",
            message = sub,
            confirmText = "删除",
            onConfirm = {
                showDelete = false
                store.deleteTx(current)
                store.commitDelete(current)
                onDeleted()
            },
            onDismiss = { showDelete = false },
            danger = true,
        )
    }

    // This range check covers both the closed value -1 and an index left stale after the image
    // list shrinks.
    if (viewerIndex in current.images.indices) {
        ImageViewer(current.images, viewerIndex) { viewerIndex = -1 }
    }
}

/** 信息行图标胶囊：30dp 圆角底。 */
@Composable
private fun InfoIcon(code: Int) {
    // The 30dp size here is part of the offset that DividerLine assumes.
    val j = LocalJz.current
    Box(
        Modifier.size(30.dp).clip(RoundedCornerShape(10.dp)).background(j.fieldBg),
        contentAlignment = Alignment.Center,
    ) { RmxIcon(code, size = 16.dp, color = j.textSecondary) }
}

/** 信息行：胶囊图标 + 主标题 + 次标题。 */
@Composable
private fun InfoRow(code: Int, title: String, sub: String? = null, dim: Boolean = false) {
    val j = LocalJz.current
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        InfoIcon(code)
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            // The title is capped at two lines with an ellipsis, so a long note cannot grow the
            // row without limit.
            Text(
                title,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = if (dim) j.textSecondary else j.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // With no sub text, both the spacer and the second line are omitted.
            if (sub != null) {
                Spacer(Modifier.height(3.dp))
                Text(sub, fontSize = 12.sp, color = j.textSecondary)
            }
        }
    }
}

/** 行分隔线：图标胶囊 + gap 之后起，跳过图标左侧。 */
@Composable
private fun DividerLine() {
    val j = LocalJz.current
    // The start offset 16 + 30 + 11 = 57dp equals InfoRow's horizontal padding plus the InfoIcon
    // size plus the gap, so the line begins under the text column; change all three together.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp + 30.dp + 11.dp)
            .height(1.dp)
            .background(j.divider),
    )
}

/** 凭证缩略图；点击回调以打开查看器。 */
@Composable
private fun TxThumb(name: String, onClick: () -> Unit) {
    val j = LocalJz.current
    // The same helper is called with a smaller second argument (220) than viewer pages (2048).
    val bmp = rememberFileImage(name, 220)
    Box(
        Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(j.fieldBg)
            .clickable(onClick = onClick),
    ) {
        // While rememberFileImage returns null, the tile shows a centred image icon on the field
        // background.
        if (bmp != null) {
            Image(bitmap = bmp, contentDescription = null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                RmxIcon(Remix.IMAGE_2_LINE, size = 20.dp, color = j.textSecondary)
            }
        }
    }
}

/** 查看器的一页：原图按比例铺满，解码完成前留黑底。 */
@Composable
private fun ImageViewerPage(names: List<String>, page: Int) {
    // page always comes from the pager, whose count is names.size, so names[page] stays in range.
    val bmp = rememberFileImage(names[page], 2048)
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Nothing is drawn until the bitmap is non-null, leaving the dialog's black background.
        // Fit keeps the whole image visible at its aspect ratio.
        if (bmp != null) Image(bitmap = bmp, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    }
}

/** 全屏图片查看器：HorizontalPager 左右滑 + 页码。 */
@Composable
private fun ImageViewer(names: List<String>, startIndex: Int, onClose: () -> Unit) {
    // The start index is clamped into the list's index range, and the page count is read from
    // names.size through the lambda.
    val pager = rememberPagerState(initialPage = startIndex.coerceIn(0, names.lastIndex)) { names.size }
    // usePlatformDefaultWidth = false lets the dialog cover the full screen width. Dismissal calls
    // onClose, which the caller uses to reset viewerIndex.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // The pager is composed first, so the close button and counter row drawn after it sit
            // on top of the images.
            HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
                ImageViewerPage(names, page)
            }
            Row(
                Modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(36.dp).clip(CircleShape).background(Color(0x66000000)).clickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) { RmxIcon(Remix.CLOSE_LINE, size = 18.dp, color = Color.White) }
                Spacer(Modifier.weight(1f))
                // currentPage is zero-based, so the first of three images reads "1 / 3".
                Text("${pager.currentPage + 1} / ${names.size}", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color.White)
            }
        }
    }
}
