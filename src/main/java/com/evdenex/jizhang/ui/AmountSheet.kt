package com.evdenex.jizhang.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.ImageStore
import com.evdenex.jizhang.data.Tx
import com.evdenex.jizhang.util.Dates
import com.evdenex.jizhang.util.Expr
import com.evdenex.jizhang.util.ExprState
import com.evdenex.jizhang.util.Money
import com.evdenex.jizhang.util.NoteSuggest
import com.evdenex.jizhang.util.Sfx
import java.io.File
import java.time.LocalDate

/**
 * 金额面板：选好分类后输入金额（可写 + - 算式）、日期、备注、标签和凭证图片。
 * [editing] 非空为编辑模式，保存走 updateTx；[onBack] 回到分类选择，[onSaved] 保存成功后由调用方关面板。
 */
@Composable
fun AmountSheet(
    store: AppStore,
    editing: Tx?,
    type: Int,
    categoryId: Long,
    onDismiss: () -> Unit,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    val c = LocalJz.current
    val ctx = LocalContext.current
    val today = Dates.todayEpochDay()
    // 编辑时以原金额为第一段
    val expr = remember { mutableStateOf(if (editing == null) ExprState() else ExprState(input = Money.centsToPlain(editing.amountCents))) }
    val lastBackAt = remember { mutableStateOf(0L) }
    val txType = remember { mutableStateOf(type) }
    val note = remember { mutableStateOf(editing?.note ?: "") }
    val dateEpoch = remember { mutableStateOf(editing?.dateEpochDay ?: today) }
    val initialImages = remember { editing?.images ?: emptyList() }
    val images = remember { mutableStateOf(initialImages) }
    // 本次新拷进来的图片：没保存就关面板时删掉
    val addedImages = remember { mutableStateListOf<String>() }
    val tagSel = remember { mutableStateListOf<Long>().apply { if (editing != null) addAll(store.dao.txTagIds(editing.id)) } }
    val showDatePicker = remember { mutableStateOf(false) }
    val showTagPicker = remember { mutableStateOf(false) }
    val showImgChoice = remember { mutableStateOf(false) }
    val pendingCamFile = remember { mutableStateOf<File?>(null) }
    val v = store.dataVersion
    val selectedCat = remember(v, categoryId) { store.dao.categories().firstOrNull { it.id == categoryId } }
    val allTags = remember(v) { store.dao.tags() }
    val stats = remember(v, categoryId, txType.value) { store.dao.noteStats(categoryId, txType.value) }
    val total = expr.value.totalCents
    val suggestions = NoteSuggest.rank(stats, total)

    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val f = pendingCamFile.value
        pendingCamFile.value = null
        if (f != null) {
            if (ok && f.exists()) {
                ImageStore.compressInPlace(ctx, f)
                images.value = images.value + f.name
                addedImages.add(f.name)
            } else f.delete()
        }
    }
    val requestCamera = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startCamera(ctx, takePicture, pendingCamFile)
    }
    val pickImages = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        // 超出 MAX_IMAGES 的部分不要
        val room = (ImageStore.MAX_IMAGES - images.value.size).coerceAtLeast(0)
        val names = uris.take(room).mapNotNull { ImageStore.copyFromUri(ctx, it) }
        images.value = images.value + names
        addedImages.addAll(names)
    }
    val dismiss = { ImageStore.delete(ctx, addedImages.toList()); onDismiss() }
    val back = { ImageStore.delete(ctx, addedImages.toList()); onBack() }

    val dateKeyLabel = if (dateEpoch.value == today) "今天"
        else Dates.fromEpochDay(dateEpoch.value).let { "${it.monthValue}/${it.dayOfMonth}" }

    JzSheet(onDismiss = dismiss) {
        Column(Modifier.fillMaxWidth()) {
            // 头部：返回选分类 + 当前分类 + 关闭
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RoundIconBtn(iconCode = Remix.ARROW_LEFT_S_LINE, onClick = back, bg = Color.Transparent, size = 38.dp)
                CatCircle(selectedCat?.iconKey ?: "other", size = 32.dp, selected = true)
                Spacer(Modifier.width(8.dp))
                Text(selectedCat?.name ?: "未分类", color = c.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(6.dp))
                Text(if (txType.value == 0) "支出" else "收入", color = c.textSecondary, fontSize = 12.5.sp)
                Spacer(Modifier.weight(1f))
                RoundIconBtn(iconCode = Remix.CLOSE_LINE, onClick = dismiss, bg = Color.Transparent, size = 38.dp)
            }
            // 算式（每次输入后滚到最右）
            val exprScroll = rememberScrollState()
            val exprStr = expr.value.displayExpression
            LaunchedEffect(exprStr) { scrollToEnd(exprScroll) }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp).horizontalScroll(exprScroll),
                horizontalArrangement = Arrangement.End,
            ) { Text(exprStr, color = c.textSecondary, fontSize = 14.sp, maxLines = 1) }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 6.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Bottom,
            ) {
                Text("¥", color = c.accent, fontSize = 22.sp, modifier = Modifier.padding(bottom = 6.dp))
                Spacer(Modifier.width(5.dp))
                AutoShrinkText(
                    text = Money.format(total), baseSize = 40.sp, minSize = 22.sp,
                    color = c.textPrimary, modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Light, maxLines = 1,
                )
            }
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                placeholder = { Text("添加备注") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
            // 备注建议：历史高频备注按金额接近度排序
            if (suggestions.isNotEmpty()) {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    for (s in suggestions) {
                        Text(
                            s.note, color = c.textSecondary, fontSize = 12.5.sp, maxLines = 1,
                            modifier = Modifier.clip(RoundedCornerShape(9.dp)).background(c.fieldBg)
                                .clickable(onClick = NoteSelectAction(s, note)).padding(horizontal = 10.dp, vertical = 5.dp),
                        )
                    }
                }
            }
            // 标签 + 凭证图片
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (t in allTags.filter { it.id in tagSel }) TagChip(t.name, onRemove = TagRemoveAction(tagSel, t))
                SmallAction("＋标签", ShowTagPickerAction(showTagPicker))
                if (store.photoEnabled) {
                    for (name in images.value) ImageThumb(name) { images.value = images.value - name }
                    if (images.value.size < ImageStore.MAX_IMAGES) SmallAction("＋图片") { showImgChoice.value = true }
                }
            }
            // 键盘
            Column(Modifier.fillMaxWidth().background(c.keyboardBg).padding(6.dp)) {
                KbRow { DigitRow123(dateKeyLabel, expr, showDatePicker)(this) }
                KbRow { DigitRow456(expr)(this) }
                KbRow { AmountSheetRow789Minus(expr)(this) }
                KbRow {
                    AmountSheetRow0DotBackDone(
                        expr, lastBackAt, ctx, selectedCat, editing, store, tagSel, onSaved,
                        txType, note, dateEpoch, images, initialImages, addedImages,
                    )(this)
                }
            }
        }
    }

    if (showDatePicker.value) {
        val todayYear = LocalDate.now().year
        // 未来日期不可选
        val dpState = rememberDatePickerState(
            initialSelectedDateMillis = dateEpoch.value * 86_400_000L,
            selectableDates = object : SelectableDates {
                override fun isSelectableDate(utcTimeMillis: Long): Boolean = (utcTimeMillis / 86_400_000L) <= today
                override fun isSelectableYear(year: Int): Boolean = year <= todayYear
            },
        )
        JzSheet(onDismiss = DismissDatePickerAction(showDatePicker)) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                DatePicker(state = dpState, showModeToggle = false)
                SheetButtons("确定", ConfirmDatePickerAction(dpState, dateEpoch, showDatePicker), CloseDatePickerAction(showDatePicker),
                    modifier = Modifier.padding(horizontal = 8.dp))
            }
        }
    }
    if (showTagPicker.value) {
        TagPickerSheet(
            store, tagSel.toSet(),
            onConfirm = { tagSel.clear(); tagSel.addAll(it); showTagPicker.value = false },
            onDismiss = { showTagPicker.value = false },
        )
    }
    if (showImgChoice.value) {
        JzSheet(onDismiss = { showImgChoice.value = false }) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
                ChoiceRow("拍照", CameraAction(ctx, requestCamera, showImgChoice, takePicture, pendingCamFile))
                ChoiceRow("从相册选择", PickImagesAction(pickImages, showImgChoice))
            }
        }
    }
}

/** 图片来源选项行 */
@Composable
private fun ChoiceRow(label: String, onClick: () -> Unit) {
    val c = LocalJz.current
    Box(Modifier.fillMaxWidth().height(52.dp).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Text(label, color = c.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/** 标签 / 图片行里的「＋」入口 */
@Composable
private fun SmallAction(label: String, onClick: () -> Unit) {
    val c = LocalJz.current
    Text(
        label, color = c.accent, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, maxLines = 1,
        modifier = Modifier.clip(RoundedCornerShape(9.dp)).background(c.accentSoft)
            .clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 5.dp),
    )
}

/** 已选凭证图片的小缩略图；点一下移除 */
@Composable
private fun ImageThumb(name: String, onRemove: () -> Unit) {
    val c = LocalJz.current
    val bmp = rememberFileImage(name, 160)
    Box(Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)).background(c.fieldBg).clickable(onClick = onRemove)) {
        if (bmp != null) Image(bitmap = bmp, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Box(Modifier.align(Alignment.TopEnd).size(14.dp).clip(CircleShape).background(Color(0x66000000)), contentAlignment = Alignment.Center) {
            RmxIcon(Remix.CLOSE_LINE, size = 10.dp, color = Color.White)
        }
    }
}

/** 键盘一行：等分宽的按键 */
@Composable
fun KbRow(content: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth(), content = content)
}

/** 键盘按键的公共外观：等分一行、圆角底、按下播放点击音 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun KbKeyBox(
    row: RowScope,
    bg: Color,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    with(row) {
        Box(
            Modifier.weight(1f).height(52.dp).padding(3.dp)
                .clip(RoundedCornerShape(12.dp)).background(bg)
                .combinedClickable(onLongClick = onLongClick) { Sfx.click(); onClick() },
            contentAlignment = Alignment.Center,
        ) { content() }
    }
}

/** 数字键（含小数点） */
@Composable
fun KbDigit(row: RowScope, label: String, onClick: () -> Unit) {
    val c = LocalJz.current
    KbKeyBox(row, c.keyBg, onClick) { Text(label, color = c.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Medium) }
}

/** 运算符键：显示全角符号，Expr 收到的是调用方给的 ASCII 符号 */
@Composable
fun KbOp(row: RowScope, label: String, onClick: () -> Unit) {
    val c = LocalJz.current
    KbKeyBox(row, c.keyBg, onClick) { Text(label, color = c.accent, fontSize = 22.sp, fontWeight = FontWeight.Medium) }
}

/** 日期键：显示「今天」或「月/日」，点开日期选择 */
@Composable
fun KbDate(row: RowScope, label: String, onClick: () -> Unit) {
    val c = LocalJz.current
    KbKeyBox(row, c.keyBg, onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            RmxIcon(Remix.CALENDAR_LINE, size = 15.dp, color = c.accent)
            Spacer(Modifier.width(3.dp))
            Text(label, color = c.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}

/** 退格键：单击退一字符，长按清空 */
@Composable
fun KbBack(row: RowScope, onTap: () -> Unit, onLongPress: () -> Unit) {
    val c = LocalJz.current
    KbKeyBox(row, c.keyBg, onTap, onLongPress) { Text("⌫", color = c.textPrimary, fontSize = 20.sp) }
}

/** 完成键：保存 */
@Composable
fun KbDone(row: RowScope, onClick: () -> Unit) {
    val c = LocalJz.current
    KbKeyBox(row, c.accent, onClick) { Text("完成", color = c.onAccent, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
}

/** 拍照：先建好落盘文件，相机把照片写进它的 content URI */
internal fun startCamera(
    context: Context,
    takePicture: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCamFile: MutableState<File?>,
) {
    val f = ImageStore.newFile(context)
    pendingCamFile.value = f
    takePicture.launch(ImageStore.uriFor(context, f))
}

/**
 * 保存：总额须 > 0；新增 insertTx，编辑 updateTx，之后写标签、清掉不再用的图片、bump 并播放完成音。
 */
internal fun saveAmount(
    context: Context,
    selectedCat: Category?,
    editing: Tx?,
    store: AppStore,
    tagSel: SnapshotStateList<Long>,
    onSaved: () -> Unit,
    expr: MutableState<ExprState>,
    type: MutableState<Int>,
    note: MutableState<String>,
    dateEpoch: MutableState<Long>,
    images: MutableState<List<String>>,
    initialImages: List<String>,
    addedImages: SnapshotStateList<String>,
) {
    if (!Expr.isValid(expr.value)) {
        Toast.makeText(context, "请输入金额", Toast.LENGTH_SHORT).show(); return
    }
    if (selectedCat == null) {
        Toast.makeText(context, "请选择记账类别", Toast.LENGTH_SHORT).show(); return
    }
    val imgs = images.value
    if (editing == null) {
        val id = store.dao.insertTx(
            Tx(0L, type.value, expr.value.totalCents, selectedCat.id, note.value.trim(), dateEpoch.value, imgs, System.currentTimeMillis())
        )
        store.dao.setTxTags(id, tagSel.toList())
    } else {
        store.dao.updateTx(
            editing.copy(type = type.value, amountCents = expr.value.totalCents, categoryId = selectedCat.id,
                note = note.value.trim(), dateEpochDay = dateEpoch.value, images = imgs)
        )
        store.dao.setTxTags(editing.id, tagSel.toList())
    }
    // 移除掉的旧图和本次加了又删的图，文件一并清掉
    ImageStore.delete(context, (initialImages + addedImages) - imgs.toSet())
    addedImages.clear()
    store.bump()
    Sfx.done()
    onSaved()
}
