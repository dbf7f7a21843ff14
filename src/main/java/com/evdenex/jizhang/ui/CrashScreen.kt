/*
 * Renders a full-screen crash-report page in Compose: a title row, a card holding the report text
 * in monospace, and a row of action buttons. Copying goes through the system clipboard and reports
 * the result with a toast. Clearing is two-step: the clear button only sets local state, which
 * shows a confirmation sheet, and only the sheet's confirm action calls onClear. The clear button
 * and its sheet path exist only when onClear is supplied.
 */
package com.evdenex.jizhang.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 崩溃日志页：显示崩溃报告文本，可复制、关闭，可选清空。
 */
@Composable
fun CrashScreen(
    text: String,
    onClose: () -> Unit,
    /** 提供则显示「清空日志」，确认后调用 */
    onClear: (() -> Unit)? = null,
    subtitle: String = "把这个发给开发者",
) {
    // c supplies every theme colour used here, including bg, accent, card, the text colours and
    // the isDark flag that picks the log card's background.
    val c = LocalJz.current
    val ctx = LocalContext.current
    // Held with remember, not rememberSaveable, so an open confirmation sheet is lost on a
    // configuration change. The clear button sets it, and either sheet action resets it.
    var confirmClear by remember { mutableStateOf(false) }

    // The background is applied before windowInsetsPadding, so the page colour also fills behind
    // the system bars while the content stays clear of them.
    Column(
        Modifier
            .fillMaxSize()
            .background(c.bg)
            .windowInsetsPadding(WindowInsets.systemBars)
            .padding(horizontal = 16.dp),
    ) {
        Spacer(Modifier.height(6.dp))
        // 标题行（图标参数为 Remix 图标码位）
        Row(verticalAlignment = Alignment.CenterVertically) {
            RmxIcon(Remix.BUG_LINE, size = 24.dp, color = c.accent)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text("崩溃报告", color = c.textPrimary, fontSize = 23.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.height(3.dp))
                Text(subtitle, color = c.textSecondary, fontSize = 12.5.sp)
            }
        }
        Spacer(Modifier.height(12.dp))

        // 日志内容卡（深浅色模式各用一种底色）
        val logBg = if (c.isDark) Color(0xFF10131A) else Color(0xFFF7F8FA)
        // weight(1f) gives the card all the height left after the title and the button row, which
        // keeps the buttons at the bottom however long the report is.
        JzCard(Modifier.fillMaxWidth().weight(1f), radius = 16.dp, color = logBg) {
            // Lets the user select part of the report, while the copy button always copies the
            // whole text.
            SelectionContainer {
                Text(
                    text,
                    color = c.textSecondary,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // 操作按钮：有「清空日志」时 3 等分，否则 2 等分
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each button gets weight(1f), so the row splits into equal shares. With onClear there
            // are three buttons, each about a third of the width minus the two 10 dp gaps. Without
            // it there are two buttons at half width.
            if (onClear != null) CrashButton("清空日志", Remix.DELETE_BIN_6_LINE, primary = false, Modifier.weight(1f)) { confirmClear = true }
            CrashButton("复制全部", Remix.FILE_COPY_2_LINE, primary = true, Modifier.weight(1f)) { copyToClipboard(ctx, text) }
            CrashButton("关闭", Remix.CLOSE_LINE, primary = false, Modifier.weight(1f), onClick = onClose)
        }
        Spacer(Modifier.height(14.dp))
    }

    if (confirmClear) {
        // The confirm lambda hides the sheet before calling onClear. The safe call is needed
        // because onClear keeps its nullable type here.
        JzConfirmSheet(
            "清空崩溃日志？",
            "会删除本机保存的全部崩溃报告与操作轨迹，删除后无法恢复。",
            "清空",
            { confirmClear = false; onClear?.invoke() },
            { confirmClear = false },
            danger = true,
        )
    }
}

/**
 * A primary button uses the accent fill with white icon and label; other buttons use the card
 * colour. clip comes before background and clickable so the fill and the touch feedback both
 * follow the 14 dp rounded shape.
 */
@Composable
private fun CrashButton(
    label: String,
    icon: Int,
    primary: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = LocalJz.current
    Row(
        modifier
            .height(46.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (primary) c.accent else c.card)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RmxIcon(icon, size = 16.dp, color = if (primary) Color.White else c.textSecondary)
        Spacer(Modifier.width(6.dp))
        Text(label, color = if (primary) Color.White else c.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
    }
}

private fun copyToClipboard(ctx: Context, text: String) {
    // runCatching covers both the service lookup with its cast and setPrimaryClip, so any
    // exception shows the failure toast instead of crashing this screen. A null service fails the
    // non-null cast and takes the same path.
    runCatching {
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("崩溃报告", text))
    }.onSuccess { Toast.makeText(ctx, "已复制", Toast.LENGTH_SHORT).show() }
     .onFailure { Toast.makeText(ctx, "复制失败", Toast.LENGTH_SHORT).show() }
}
