/*
 * Shows a fixed, scrollable privacy policy page, with the app's installed version name slotted
 * into the header line. A header with a back action stays at the top while everything below it
 * scrolls. The policy body is static text grouped into numbered sections, and each section is
 * drawn by PolicySection. Every colour comes from the palette in LocalJz.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.crash.Trace
import com.evdenex.jizhang.data.AppStore

/**
 * 内置「隐私政策」页。
 */
@Composable
fun PrivacyScreen(store: AppStore, onBack: () -> Unit) {
    // Palette shared with PolicySection, which reads the same local, so both parts of the page
    // follow one theme.
    val c = LocalJz.current
    val ctx = LocalContext.current
    // Computed once while this screen stays in composition. If the package lookup throws, or
    // versionName is null, the result is an empty string, so the page still renders without a
    // version number instead of crashing.
    val version = remember {
        runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }.getOrNull().orEmpty()
    }

        // Padding for both the status bar and the navigation bar keeps the header and the last
        // section out from under the system bars.
        Column(
        Modifier.fillMaxSize().background(c.bg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        // The header sits outside the scrolling column, so the back action stays visible at any
        // scroll position. The tap is logged before onBack runs, so the log line is written before
        // the screen is left.
        SubPageHeader("隐私政策", {
            Trace.log("隐私政策 返回")
            onBack()
        })

        // Only this inner column scrolls. The extra bottom padding leaves room under the final
        // section when scrolled to the end.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp).padding(top = 2.dp, bottom = 24.dp),
        ) {
            // 开头一句话总览
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.accentSoft)
                .padding(horizontal = 14.dp, vertical = 12.dp)) {
                Text(
                    "记账不需要账号，账目只存在你自己手机里；联网只用在两件事——检查更新（默认开启）、多设备同步（可选，默认关，只传到你自己的网盘）。",
                    color = c.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 20.sp,
                )
            }
            Spacer(Modifier.height(6.dp))
            // Interpolates the version read above. When that lookup fails, the line shows the "v"
            // with nothing after it.
            Text(
                "适用应用：记账 v$version　更新日期：2026 年 9 月 27 日",
                color = c.textSecondary, fontSize = 11.5.sp,
                modifier = Modifier.padding(start = 2.dp, top = 4.dp, bottom = 12.dp),
            )

            // Sections appear in call order, and their numbering is part of each title string, so
            // adding or moving a section means renumbering the titles by hand. No section reads
            // the store or any setting.
            PolicySection(
                "一、我们收集什么",
                listOf(
                    "不收集。应用没有接入任何统计、广告或账号服务，不需要注册登录。",
                    "你的账目、备注、分类、图片都不会被上传到任何服务器，我们看不到也拿不到。",
                ),
            )
            PolicySection(
                "二、网络权限用来做什么",
                listOf(
                    "只用在两件事：1) 检查更新（启动时自动查一次，也可手动查）；2) 多设备同步（默认关闭）。",
                    "检查更新的过程中不会上传任何账目、备注或图片，也不携带账号、手机号、设备标识等个人信息。",
                    "多设备同步是你自己开的：需要你自己提供 WebDAV 地址（你已拥有的网盘 / 自建服务），应用把账目加密后传到「你自己的网盘」。加密口令由你自设、只在本机参与生成密钥；云端只有一个加密文件，明文与口令都不上传。不开同步则不发任何同步请求。",
                    "除此之外，应用不发起其它任何网络请求；断网也能正常记账。",
                ),
            )
            PolicySection(
                "三、相机权限用来做什么",
                listOf(
                    "仅在你主动给某一笔账添加凭证照片（拍照或选图）时使用。",
                    "照片只保存到本机应用私有目录，不上传、不共享。",
                    "可以在系统设置里随时关闭该权限，关闭后其它功能不受影响。",
                ),
            )
            PolicySection(
                "四、数据存在哪里",
                listOf(
                    "全部记在本机：账目存在应用私有的本地数据库，凭证图片存在应用私有目录（files/images/）。",
                    "开了多设备同步的话，你自己的网盘里只存一个加密后的文件（jizhang-sync-v1.enc），我们这边看不到、也拿不到。",
                    "卸载应用即随之删除本机副本；我们这边没有任何副本。",
                ),
            )
            PolicySection(
                "五、导出与备份",
                listOf(
                    "导出备份（CSV）完全由你主动发起：文件先写入应用私有目录，再由你决定分享给谁。",
                    "我们不参与、不接收该文件。请自行注意备份文件的存放位置与分享对象。",
                ),
            )
            PolicySection(
                "六、第三方服务",
                listOf("没有。应用内不含第三方 SDK，不做用户画像，不推送广告。"),
            )
            PolicySection(
                "七、未成年人",
                listOf("本应用为通用记账工具，不针对未成年人设计，也不会有意收集未成年人信息。"),
            )
            PolicySection(
                "八、政策更新与联系我们",
                listOf(
                    "若政策有更新，会随应用版本一起更新，以本页面内容为准。",
                    "有任何疑问可发邮件至 privacy@mail.example。",
                ),
            )
        }
    }
}

/**
 * Draws one titled block: a short accent bar with a bold title, then one bulleted row per item. An
 * empty list shows only the title. The bottom padding of 14dp is the gap between consecutive
 * sections.
 */
@Composable
private fun PolicySection(title: String, items: List<String>) {
    val c = LocalJz.current
    Column(Modifier.fillMaxWidth().padding(bottom = 14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 3×13dp bar with rounded ends, centred against the title text by the row's vertical
            // alignment.
            Box(Modifier.size(width = 3.dp, height = 13.dp).clip(RoundedCornerShape(2.dp)).background(c.accent))
            Spacer(Modifier.width(8.dp))
            Text(title, color = c.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // Rows use top alignment, so when an item wraps onto several lines, its bullet stays level
        // with the first line rather than moving to the middle.
        items.forEach { item ->
            Row(Modifier.padding(top = 7.dp), verticalAlignment = Alignment.Top) {
                Text("·", color = c.accent, fontSize = 13.sp)
                Spacer(Modifier.width(7.dp))
                // The 19.5sp line height is 1.56 times the 12.5sp font, giving wrapped items
                // looser spacing than the title.
                Text(item, color = c.textSecondary, fontSize = 12.5.sp, lineHeight = 19.5.sp)
            }
        }
    }
}
