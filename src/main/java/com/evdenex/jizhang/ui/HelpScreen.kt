/*
 * Renders a fixed, scrollable help page built from HelpSection blocks, each a titled list of
 * bullet strings, and ends with the installed app version read from the package manager. Colors
 * come from LocalJz for the screen and every section. The back action is logged through Trace
 * before the caller's onBack runs.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.crash.Trace
import com.evdenex.jizhang.data.AppStore

/**
 * 「使用说明」：一页短文档，讲清记一笔/分类/标签/统计/备份/隐私等核心用法。
 * 底部显示当前版本号，顶栏沿用 [SubPageHeader] 样式。
 */
@Composable
fun HelpScreen(store: AppStore, onBack: () -> Unit) {
    val colors = LocalJz.current
    val ctx = LocalContext.current
    // The lookup runs once per composition through remember. runCatching turns a failing
    // getPackageInfo into null, and orEmpty turns that or a null versionName into an empty string,
    // so the footer then reads only "记账 v".
    val version = remember {
        runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }
            .getOrNull().orEmpty()
    }
    // Status-bar and navigation-bar insets are applied as two separate paddings, so the header
    // starts below the status bar and the content ends above the navigation bar.
    Column(
        modifier = Modifier.fillMaxSize().background(colors.bg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars)
    ) {
        // The log call comes before onBack, so the entry is written even when onBack leaves this
        // screen.
        SubPageHeader("使用说明", onBack = { Trace.log("使用说明 返回"); onBack() })
        // verticalScroll comes before both paddings, so the paddings sit inside the scrolled
        // content: the 20dp bottom gap only appears after scrolling past the footer and does not
        // stay fixed on screen.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 0.dp).padding(top = 2.dp, bottom = 20.dp)
        ) {
            // Sections appear in the order of these calls. The space between them comes from each
            // HelpSection's own bottom padding, not from this column.
            HelpSection("记一笔", listOf(
                "右下角悬浮的「记一笔」→ 选一个分类 → 弹窗里输金额 → 完成即入账。",
                "金额支持加减连算：输入 12+3.5-2 一次算完，不用自己算。",
                "点金额可收起系统键盘、回到自定义数字键盘；日期改用键盘上的「今天」键。",
            ))
            HelpSection("备注与凭证", listOf(
                "备注会按「分类 + 金额」推荐你常用的写法，点一下就填入。",
                "写备注时会自动收起数字键盘、标签和图片，界面更干净。",
                "可以拍照或选图当凭证，图片只存在本机。",
            ))
            HelpSection("明细与统计", listOf(
                "明细里左滑一条记录 → 删除（删错了可以撤销）。",
                "点条目进入「记录详情」，可以查看并编辑。",
                "统计支持按周 / 月 / 年看，含分类排行榜与占比。",
            ))
            HelpSection("分类与标签", listOf(
                "分类管理（我的 → 分类管理）里可以新增、改名、换图标、拖动排序。",
                "分类和图标的样式可以随意改，主色在「设置 → 外观」里换。",
            ))
            HelpSection("备份与恢复", listOf(
                "导出备份会生成 CSV 文件，可发给微信或存到文件里。",
                "从备份恢复支持导入 CSV 文件，重复的记录会自动跳过。",
            ))
            HelpSection("清除数据", listOf(
                "在「设置 → 数据安全」里，可按月 / 按年 / 全部清除。",
                "清除需要输入 4 位数字密码，只存在本机。",
                "只删账目和其中的图片，分类和标签会保留；清除前建议先导出备份。",
            ))
            HelpSection("隐私", listOf(
                "不申请网络权限，断网也能用。",
                "所有数据只保存在这台设备上，不会上传。",
            ))
            // Together with the last section's 14dp bottom padding, this gives 20dp between the
            // final bullet and the version line.
            Spacer(Modifier.height(6.dp))
            Text(
                "记账 v$version", modifier = Modifier.fillMaxWidth(),
                color = colors.textSecondary, fontSize = 11.5.sp, textAlign = TextAlign.Center,
            )
        }
    }
}

/** 一段使用说明：左侧主色竖条 + 标题，下方若干 `·` 要点。 */
@Composable
private fun HelpSection(title: String, items: List<String>) {
    val colors = LocalJz.current
    Column(Modifier.fillMaxWidth().padding(bottom = 14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This is the accent marker: a bar 3dp wide and 13dp tall with 2dp rounded corners,
            // centered against the title.
            Box(Modifier.size(3.dp, 13.dp).clip(RoundedCornerShape(2.dp)).background(colors.accent))
            Spacer(Modifier.width(8.dp))
            Text(title, color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // An empty list leaves only the title row. Each string becomes its own row, 7dp below the
        // previous one.
        items.forEach { it ->
            Row(Modifier.padding(top = 7.dp), verticalAlignment = Alignment.Top) {
                Text("·", color = colors.accent, fontSize = 13.sp)
                Spacer(Modifier.width(7.dp))
                Text(it, color = colors.textSecondary, fontSize = 12.5.sp, lineHeight = 19.5.sp)
            }
        }
    }
}
