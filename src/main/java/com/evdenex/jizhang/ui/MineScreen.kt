/*
 * Shows the "mine" tab, with a ledger summary card, menu rows for data and other screens, and
 * bottom sheets for export and restore results. The restore path runs from the GetContent picker,
 * through Backup decoding and CSV parsing on importExec, into dao inserts for categories,
 * transactions, images and tags. It then posts store.bump() and a summary message back to the main
 * thread. The export and restore sheets are driven by two nullable state holders; a non-null value
 * shows its sheet, and the clear helpers hide it again.
 */
package com.evdenex.jizhang.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Backup
import com.evdenex.jizhang.data.ImageStore
import com.evdenex.jizhang.data.Tx
import java.io.File
import java.util.concurrent.Executors

/** Runs backup restores in turn, off the main thread. */
private val importExec = Executors.newSingleThreadExecutor()

/**
 * The last three callbacks default to no-op handlers, so callers can leave them out. The summary
 * counts are recomputed only when store.dataVersion changes.
 */
@Composable
fun MineScreen(store: AppStore, onOpenCategories: () -> Unit, onOpenSettings: () -> Unit, onOpenHelp: () -> Unit, onOpenPrivacy: () -> Unit = MineScreenPrivacyNoOp, onOpenScheduled: () -> Unit = MineScreenScheduledNoOp, onCheckUpdate: () -> Unit = MineScreenUpdateNoOp) {
  val c = LocalJz.current
  val ctx = LocalContext.current
  // Falls back to an empty string both when the package lookup throws and when versionName is
  // null.
  val version = remember { try { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName } catch (_: Throwable) { "" } ?: "" }
  val dv = store.dataVersion
  // Keyed on dv, so the total and day counts are re-queried only after a bump changes dataVersion,
  // such as the one posted at the end of a restore.
  val total = remember(dv) { store.dao.totalCount() }
  val days = remember(dv) { store.dao.distinctDays() }
  // Passed as a state object, not a value, so the export and clear helpers can set or reset it;
  // the sheet below shows while it holds a file.
  val exportedState = remember { mutableStateOf<File?>(null) }
  val exported by exportedState
  // Written from the restore worker through main.post; a non-null message opens the restore result
  // sheet.
  val importMsgState = remember { mutableStateOf<String?>(null) }
  var importMsg by importMsgState

  // The restore runs on importExec, one at a time, off the main thread; the refresh and the result
  // go back to the main thread. A null uri means the picker was cancelled, and nothing is shown.
  val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
    if (uri == null) return@rememberLauncherForActivityResult
    // Bound to the main looper, so posted state writes and bump() run on the UI thread even though
    // the loop below runs on importExec.
    val main = Handler(Looper.getMainLooper())
    importExec.execute {
      // Any read error becomes null, which is treated the same as a blank or empty file.
      val bytes = try { ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } } catch (_: Throwable) { null }
      val csv = bytes?.let { Backup.decode(it) }
      if (csv.isNullOrBlank()) { main.post { importMsg = "读取失败或文件为空" }; return@execute }
      val rows = Backup.parseCsv(csv)
      var added = 0; var skipped = 0; var withTags = 0; var withImgs = 0
      val catIdByKey = HashMap<String, Long>()
      val tagIdByName = HashMap<String, Long>()
      rows.forEach { r ->
        val key = "${r.type}:${r.catName}"
        // Cached by type and name, so each distinct pair is looked up or created only once per
        // restore. The same name under two types maps to two separate categories.
        val catId = catIdByKey.getOrPut(key) {
          val ex = store.dao.categories(r.type).firstOrNull { it.name == r.catName }
          // The trimmed name is used only to look up an icon hint, with "other" as the fallback;
          // the category is stored under the untrimmed name.
          ex?.id ?: run { val ic = NAME_ICON_HINT[r.catName.trim()] ?: "other"; store.dao.addCategory(r.catName, ic, r.type) }
        }
        // Each row is either skipped here or inserted below, so rows.size always equals added plus
        // skipped in the final message.
        if (store.dao.existsDuplicate(r.type, r.cents, catId, r.note, r.dateEpochDay)) { skipped++; return@forEach }
        // 凭证图片：解码 data:URL 后写入 ImageStore 新建的文件
        val images = if (r.images.isEmpty()) emptyList() else r.images.mapNotNull { s ->
          val parsed = Backup.decodeDataUrl(s) ?: return@mapNotNull null
          // Any MIME part containing "png" gets a .png file and everything else gets .jpg. A
          // failed write drops only that image, and only the file name is kept.
          try { val f = ImageStore.newFile(ctx, if (parsed.first.contains("png")) ".png" else ".jpg"); f.writeBytes(parsed.second); f.name } catch (_: Throwable) { null }
        }
        // Counts rows with at least one image saved, not the number of images.
        if (images.isNotEmpty()) withImgs++
        val txId = store.dao.insertTx(Tx(0, r.type, r.cents, catId, r.note, r.dateEpochDay, images, System.currentTimeMillis()))
        // Counted after insertTx whatever id it returned; tags are attached only when that id is
        // positive.
        added++
        // 标签：按名查找/新建（同名复用），批量挂到该账单
        if (txId > 0 && r.tags.isNotEmpty()) {
          val ids = r.tags.mapNotNull { tn ->
            tagIdByName.getOrPut(tn) {
              val ex = store.dao.tags().firstOrNull { it.name == tn }
              // The colour index is the map size before this name is added, and it also counts
              // existing tags found here. With five colours, the sixth name resolved gets index 5
              // % 5 = 0.
              ex?.id ?: store.dao.addTag(tn, TAG_COLORS[tagIdByName.size % TAG_COLORS.size])
            }
          }
          // withTags counts transactions that got at least one tag.
          if (ids.isNotEmpty()) { store.dao.setTxTags(txId, ids); withTags++ }
        }
      }
      // Posted before the message, so the counts on this screen refresh before the result sheet
      // appears.
      main.post { store.bump() }
      val tagHint = if (withTags > 0) "，$withTags 条带标签" else ""
      val imgHint = if (withImgs > 0) "，$withImgs 条带凭证图片" else ""
      // For example, 10 parsed rows with 3 already present give "新增 7 条" and "跳过重复 3 条", plus the
      // hints only when their counts are above zero.
      main.post { importMsg = "共解析 ${rows.size} 条：新增 $added 条$tagHint$imgHint，跳过重复 $skipped 条" }
    }
  }

  Box(Modifier.fillMaxSize()) {
    // Drawn first inside the Box, so the 190dp wash sits behind the header and scrolling content.
    SkinWash(Modifier.align(Alignment.TopCenter), 190.dp)
    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars)) {
      ScreenHeader("我的", "全部数据保存在本机")
      // The 88dp bottom padding lets the last rows scroll clear of the bottom edge.
      Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(bottom = 88.dp)) {
        JzCard(Modifier.fillMaxWidth(), radius = 22.dp) {
          Row(Modifier.padding(horizontal = 20.dp, vertical = 18.dp), verticalAlignment = Alignment.CenterVertically) {
            // The gradient runs from the accent lightened 30% toward white to the plain accent.
            Box(Modifier.size(52.dp).clip(RoundedCornerShape(18.dp)).background(Brush.linearGradient(listOf(c.accent.lerpWhite(), c.accent))), contentAlignment = Alignment.Center) { RmxIcon(Remix.WALLET_3_LINE, size = 26.dp, color = Color.White) }
            Spacer(Modifier.width(14.dp))
            Column { Text("我的账本", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = c.textPrimary); Spacer(Modifier.height(4.dp)); Text("$total 笔记录 · 已记 $days 天 · v$version", fontSize = 12.sp, color = c.textSecondary) }
          }
        }
        Spacer(Modifier.height(18.dp))
        SectionTitle("数据")
        Spacer(Modifier.height(8.dp))
        JzCard(Modifier.fillMaxWidth()) {
          Column {
            MineRow(Remix.DOWNLOAD_2_LINE, "导出备份（CSV / 本地文件）", onClick = MineScreenExportCsv(ctx, store, exportedState))
            Divider()
            MineRow(Remix.UPLOAD_2_LINE, "从备份恢复", onClick = MineScreenImportLauncher(importLauncher))
            Divider()
            MineRow(Remix.APPS_2_LINE, "分类管理", onClick = onOpenCategories)
          }
        }
        Spacer(Modifier.height(18.dp))
        SectionTitle("更多")
        Spacer(Modifier.height(8.dp))
        JzCard(Modifier.fillMaxWidth()) {
          Column {
            MineRow(Remix.SETTINGS_3_LINE, "设置", "外观 / 记账 / 数据安全", onClick = onOpenSettings)
            Divider()
            MineRow(Remix.CALENDAR_SCHEDULE_LINE, "定时记账", "房租 / 工资 / 订阅，到点自动记", onClick = onOpenScheduled)
            Divider()
            MineRow(Remix.BOOK_OPEN_LINE, "使用说明", "怎么记、怎么算、怎么备份", onClick = onOpenHelp)
            Divider()
            MineRow(Remix.MAIL_LINE, "联系方式", "feedback@mail.example · 点此发邮件", onClick = MineScreenOpenMail(ctx))
            Divider()
            MineRow(Remix.REFRESH_LINE, "检查更新", "当前 v0.2.03", onClick = MineScreenCheckUpdate(onCheckUpdate))
            Divider()
            MineRow(Remix.SHIELD_CHECK_LINE, "隐私政策", "不收集数据 · 联网只为检查更新", onClick = MineScreenOpenPrivacy(onOpenPrivacy))
          }
        }
        Spacer(Modifier.height(14.dp))
        Text("数据只在本机 · 无需注册 · 启动与手动检查更新时会联网。", fontSize = 11.5.sp, color = c.textSecondary, modifier = Modifier.padding(start = 4.dp))
      }
    }

    // Placed inside the Box after the content, so the export sheet draws above it. Both dismissing
    // and "关闭" clear exportedState.
    exported?.let { f ->
      JzSheet(onDismiss = MineScreenClearExported(exportedState)) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
          Text("导出完成", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = c.textPrimary)
          Spacer(Modifier.height(10.dp))
          // Reads the file size from disk on each recomposition while the sheet is shown.
          Text("已写入应用私有目录：\n${f.absolutePath}\n\n大小 ${f.length()} 字节", fontSize = 13.sp, color = c.textSecondary, lineHeight = 20.sp)
          Spacer(Modifier.height(4.dp)); Text("点「分享」可发给微信 / 保存到文件", fontSize = 12.sp, color = c.textSecondary)
          Spacer(Modifier.height(18.dp))
          SheetButtons(confirmText = "分享", onConfirm = MineScreenShareFile(this, ctx, f, exportedState), dismissText = "关闭", onDismiss = MineScreenClearExported(exportedState))
        }
      }
    }
  }
  // Shown from outside the Box; it has no second button, so "好" or dismissing are the only ways to
  // clear the message.
  importMsg?.let { msg ->
    JzSheet(onDismiss = MineScreenClearImportResult(importMsgState)) {
      Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Text("恢复结果", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = c.textPrimary)
        Spacer(Modifier.height(10.dp))
        Text(msg, fontSize = 14.sp, color = c.textSecondary, lineHeight = 21.sp)
        Spacer(Modifier.height(20.dp))
        SheetButtons(confirmText = "好", onConfirm = MineScreenClearImportResult(importMsgState), onDismiss = null)
      }
    }
  }
}

/**
 * When danger is set, the icon and title use the expense colour. The optional right text sits just
 * before the trailing chevron, and the whole row is the click target.
 */
@Composable
private fun MineRow(iconCode: Int, title: String, sub: String? = null, right: String? = null, danger: Boolean = false, onClick: () -> Unit) {
  val c = LocalJz.current
  Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 17.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
    Box(Modifier.size(34.dp).clip(RoundedCornerShape(11.dp)).background(c.fieldBg), contentAlignment = Alignment.Center) { RmxIcon(iconCode, size = 17.dp, color = if (danger) c.expense else c.textSecondary) }
    Spacer(Modifier.width(13.dp))
    Column(Modifier.weight(1f)) {
      Text(title, fontSize = 14.5.sp, color = if (danger) c.expense else c.textPrimary)
      if (sub != null) Text(sub, fontSize = 11.5.sp, color = c.textSecondary, modifier = Modifier.padding(top = 2.dp))
    }
    if (right != null) { Text(right, fontSize = 12.5.sp, color = c.textSecondary); Spacer(Modifier.width(6.dp)) }
    RmxIcon(Remix.ARROW_RIGHT_S_LINE, size = 14.dp, color = c.textSecondary.copy(alpha = 0.6f))
  }
}

@Composable
private fun Divider() { val c = LocalJz.current; Box(Modifier.fillMaxWidth().padding(start = 17.dp).height(1.dp).background(c.divider)) }
/**
 * Moves each channel 30% of the way to 1, with alpha reset to opaque. For example, red 0.5 becomes
 * 0.5 + 0.5 × 0.3 = 0.65.
 */
private fun Color.lerpWhite() = Color(red + (1f - red) * 0.3f, green + (1f - green) * 0.3f, blue + (1f - blue) * 0.3f)

// 联系开发者：优先唤起邮件应用；没有邮箱应用时复制邮箱并提示
internal fun openMail(ctx: Context) {
  val addr = "feedback@mail.example"
  // SENDTO with a mailto URI is handled only by mail apps, and the subject is passed as an extra.
  val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$addr")).apply {
    putExtra(Intent.EXTRA_SUBJECT, "记账 App 反馈")
  }
  // startActivity throws when no app handles the intent, which leads to the clipboard fallback.
  try { ctx.startActivity(intent) } catch (_: Throwable) {
    // A clipboard failure is ignored, so the toast below still shows and still names the address.
    try { (ctx.getSystemService(ClipboardManager::class.java))?.setPrimaryClip(ClipData.newPlainText("email", addr)) } catch (_: Throwable) {}
    Toast.makeText(ctx, "未找到邮件应用，邮箱已复制：$addr", Toast.LENGTH_LONG).show()
  }
}
