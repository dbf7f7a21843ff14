/*
 * Renders the sync settings page, where four WebDAV fields (address, account, password,
 * passphrase) are edited in local Compose state and written to the store. That state is seeded
 * once from the store's sync fields. Each field's change handler is given all the other field
 * states as well. Both buttons first call saveSync to write all four values, then call
 * store.testSync or store.syncNow. The result line below the buttons picks between the latest
 * local test result and the store's last sync message by comparing timestamps. The private helpers
 * below draw hints, info rows, input fields and buttons in the LocalJz palette.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.SyncIds
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun SyncScreen(store: AppStore, onBack: () -> Unit) {
    val c = LocalJz.current
    // The four field states are read from the store only on first composition, because remember
    // has no keys; while this screen stays composed, later changes to the store's values do not
    // refresh them.
    val url = remember { mutableStateOf(store.syncUrl) }
    val user = remember { mutableStateOf(store.syncUser) }
    val pwd = remember { mutableStateOf(store.syncPassword) }
    val pass = remember { mutableStateOf(store.syncPassphrase) }

    // testAt of 0 means no test result is held; it is compared against store.syncLastAt further
    // down to decide which message the result line shows.
    val testMsg = remember { mutableStateOf("") }
    val testAt = remember { mutableStateOf(0L) }
    // Set true just before testSync and handed to the result receiver along with testMsg and
    // testAt; while it is true the test button is disabled and relabelled.
    val testing = remember { mutableStateOf(false) }
    // Both start false, so the password and passphrase fields open masked, because masked is
    // passed as the negation.
    val showPwd = remember { mutableStateOf(false) }
    val showPass = remember { mutableStateOf(false) }

    // Computed once per composition lifetime and shortened to its first 8 characters; runCatching
    // turns any exception from ensureDeviceId or from opening the database into an empty string,
    // which the status card shows as a dash.
    val deviceShort =
        remember {
            runCatching { SyncIds.ensureDeviceId(store.db.readableDatabase).take(8) }.getOrElse { "" }
        }

    // Padding for both the status-bar and navigation-bar insets keeps the header and the scrolling
    // content clear of the system bars.
    Column(
        Modifier
            .fillMaxSize()
            .background(c.bg)
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        SubPageHeader("同步", onBack)
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(top = 4.dp, bottom = 24.dp),
        ) {
            // ---- 开关 ----
            SectionTitle("同步")
            Spacer(Modifier.height(8.dp))
            JzCard(Modifier.fillMaxWidth()) {
                // 先把当前输入落盘，再切开关
                SwitchRow(Remix.CLOUD_LINE, "开启同步", store.syncEnabled, SyncEnabledChanged(store, url, user, pwd, pass))
            }
            HintText("关着就完全不联网。打开后：记账/改动停手 5 秒自动同步一次，App 启动也会同步一次。")

            Spacer(Modifier.height(16.dp))

            // ---- WebDAV ----
            SectionTitle("云端（WebDAV）")
            Spacer(Modifier.height(8.dp))
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    DavField(
                        "地址",
                        url.value,
                        SyncUrlChanged(url, store, user, pwd, pass),
                        "https://dav.jianguoyun.com/dav/jizhang/",
                        hint = "填到文件夹，不是网盘根目录（坚果云 /dav/ 根本身不能放文件）",
                        keyboard = KeyboardType.Uri,
                    )
                    MineDivider()
                    DavField(
                        "账号",
                        user.value,
                        SyncUserChanged(user, store, url, pwd, pass),
                        "网盘账号（坚果云填邮箱）",
                    )
                    MineDivider()
                    DavField(
                        "密码",
                        pwd.value,
                        SyncPwdChanged(pwd, store, url, user, pass),
                        "网盘密码 / 应用密码",
                        masked = !showPwd.value,
                        onToggleMask = TogglePwdVisibility(showPwd),
                        hint = "坚果云等要在这里填「应用密码」，不是登录密码",
                    )
                    MineDivider()
                    DavField(
                        "同步口令",
                        pass.value,
                        SyncPassChanged(pass, store, url, user, pwd),
                        "自己定一个，两台设备填一样的",
                        masked = !showPass.value,
                        onToggleMask = TogglePassVisibility(showPass),
                        hint = "只在本机参与加密，不上传；忘了它云端文件就解不开",
                    )
                }
            }
            HintText("同一后台 = 同一个账本：另一台设备填同样的地址/账号/密码/口令，同步后就是同一本账。")

            Spacer(Modifier.height(16.dp))

            // ---- 按钮 ----
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                DavButton(
                    label = if (testing.value) "测试中…" else "测试连接",
                    icon = Remix.SHIELD_CHECK_LINE,
                    primary = false,
                    enabled = !testing.value,
                    modifier = Modifier.weight(1f),
                ) {
                    // Saving before the test makes the test use what is typed right now rather
                    // than whatever the store held earlier.
                    saveSync(store, url, user, pwd, pass)
                    // Cleared before the call so an old message does not stay visible while the
                    // new test is pending.
                    testing.value = true
                    testMsg.value = ""
                    store.testSync(SyncTestResultReceived(testMsg, testAt, testing))
                }
                DavButton(
                    label = if (store.syncRunning) "同步中…" else "立即同步",
                    icon = Remix.EXCHANGE_LINE,
                    primary = true,
                    enabled = !store.syncRunning,
                    modifier = Modifier.weight(1f),
                ) {
                    // Same save-first order as the test button, so syncNow runs with the values
                    // currently on screen.
                    saveSync(store, url, user, pwd, pass)
                    testMsg.value = ""
                    // Clearing testMsg and zeroing testAt makes showTest false, so once the sync
                    // finishes the result line falls back to store.syncMsg.
                    testAt.value = 0L
                    store.syncNow()
                }
            }

            // 结果行：优先展示这次测试结果，没有时下沉到上次同步结果
            val showTest = testMsg.value.isNotEmpty() && testAt.value >= store.syncLastAt
            // Example: a test finished at testAt 1000 while syncLastAt is 900, so the test message
            // shows; after a sync stamps syncLastAt 1200, 1000 < 1200 and store.syncMsg shows
            // instead. A running sync overrides both.
            val line =
                when {
                    store.syncRunning -> "正在同步…"
                    showTest -> testMsg.value
                    else -> store.syncMsg
                }
            val lineAt =
                when {
                    // Zero while running, so the "正在同步…" line gets no time suffix.
                    store.syncRunning -> 0L
                    showTest -> testAt.value
                    else -> store.syncLastAt
                }
            // The time suffix is added only when lineAt > 0, so timeText's never-synced text never
            // appears in this line.
            if (line.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                // Failure colouring is a substring match: any message containing 失败 or 不对 uses the
                // expense colour, and everything else uses the secondary text colour.
                HintText(
                    line + if (lineAt > 0) "　（${timeText(lineAt)}）" else "",
                    color = if (line.contains("失败") || line.contains("不对")) c.expense else c.textSecondary,
                )
            }

            Spacer(Modifier.height(16.dp))

            // ---- 状态 ----
            SectionTitle("状态")
            Spacer(Modifier.height(8.dp))
            JzCard(Modifier.fillMaxWidth()) {
                Column {
                    InfoRow(Remix.TIME_LINE, "上次同步", timeText(store.syncLastAt))
                    MineDivider()
                    // An empty id (including one caused by the failure caught above) is shown as a
                    // dash instead of a blank value.
                    InfoRow(Remix.SMARTPHONE_LINE, "本机标识", if (deviceShort.isEmpty()) "—" else deviceShort)
                }
            }

            Spacer(Modifier.height(16.dp))
            HintText(
                "· 图片凭证不参与同步：一笔账的图片只在拍它的那台设备上看得到\n" +
                    "· 删除也一样同步（删掉的东西两台设备都会消失）\n" +
                    "· 换新设备：装好 App → 填同样的云端配置 → 立即同步，账目就回来了",
            )
        }
    }
}

/**
 * A null color falls back to the theme's secondary text colour, so callers pass a colour only to
 * highlight a line.
 */
@Composable
private fun HintText(text: String, color: Color? = null) {
    val c = LocalJz.current
    Text(
        text,
        Modifier.padding(start = 4.dp, top = 8.dp, end = 4.dp),
        color = color ?: c.textSecondary,
        fontSize = 11.5.sp,
        lineHeight = 17.sp,
    )
}

/**
 * Title takes all remaining width through weight(1f), which pushes the value text to the right
 * edge of the row.
 */
@Composable
private fun InfoRow(
    icon: Int,
    title: String,
    value: String,
) {
    val c = LocalJz.current
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RowIcon(icon, false)
        Spacer(Modifier.width(13.dp))
        Text(title, Modifier.weight(1f), color = c.textPrimary, fontSize = 14.5.sp)
        Text(value, color = c.textSecondary, fontSize = 12.5.sp)
    }
}

/**
 * Any value of 0 or below reads as 从未同步. Otherwise a new SimpleDateFormat is built on every call
 * and formats month, day, hour and minute in the default locale and time zone, with the year left
 * out.
 */
private fun timeText(at: Long): String =
    if (at <= 0) {
        "从未同步"
    } else {
        SimpleDateFormat(
            "MM-dd HH:mm",
            Locale.getDefault(),
        ).format(java.util.Date(at))
    }

/**
 * The field is a BasicTextField with no built-in label or placeholder. The label sits above it, a
 * placeholder is layered on top, and a 1dp divider plus an optional hint sit below. The show/hide
 * toggle appears only when onToggleMask is given.
 */
@Composable
private fun DavField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    placeholder: String = "",
    masked: Boolean = false,
    onToggleMask: (() -> Unit)? = null,
    hint: String? = null,
    keyboard: KeyboardType = KeyboardType.Text,
) {
    val c = LocalJz.current
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 11.dp),
    ) {
        Text(label, color = c.textSecondary, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                BasicTextField(
                    value = value,
                    onValueChange = onChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle =
                        androidx.compose.ui.text.TextStyle(
                            color = c.textPrimary,
                            fontSize = 14.sp,
                        ),
                    cursorBrush = SolidColor(c.accent),
                    singleLine = true,
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = if (masked) KeyboardType.Password else keyboard,
                        ),
                    visualTransformation =
                        if (masked) {
                            PasswordVisualTransformation()
                        } else {
                            androidx.compose.ui.text.input.VisualTransformation.None
                        },
                )
                // The placeholder is stacked in the same Box as the text field and drawn only
                // while the value is empty, so it disappears on the first typed character.
                if (value.isEmpty()) Text(placeholder, color = c.textSecondary.copy(alpha = 0.55f), fontSize = 13.sp)
            }
            if (onToggleMask != null) {
                Spacer(Modifier.width(10.dp))
                Text(
                    if (masked) "显示" else "隐藏",
                    color = c.accent,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onToggleMask() }
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.divider))
        if (hint != null) {
            Spacer(Modifier.height(6.dp))
            Text(hint, color = c.textSecondary.copy(alpha = 0.85f), fontSize = 11.sp, lineHeight = 15.sp)
        }
    }
}

/**
 * A button-like Row rather than a Material button. The clickable modifier is given enabled, so a
 * disabled button ignores taps. Only the primary style fades, to half alpha, when disabled; the
 * secondary style keeps the field background, and only its label text signals the pending state.
 */
@Composable
private fun DavButton(
    label: String,
    icon: Int,
    primary: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = LocalJz.current
    Row(
        modifier
            .height(46.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (primary) c.accent.copy(alpha = if (enabled) 1f else 0.5f) else c.fieldBg)
            .clickable(enabled, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon and text turn white only on the primary accent background; the secondary style uses
        // theme text colours on fieldBg.
        RmxIcon(icon, 16.dp, if (primary) Color.White else c.textSecondary)
        Spacer(Modifier.width(6.dp))
        Text(
            label,
            color = if (primary) Color.White else c.textPrimary,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Used by both buttons before they act, so the store always receives all four current values
 * together in a single updateSyncConfig call.
 */
internal fun saveSync(
    store: AppStore,
    url: MutableState<String>,
    user: MutableState<String>,
    pwd: MutableState<String>,
    pass: MutableState<String>,
) = store.updateSyncConfig(url.value, user.value, pwd.value, pass.value)
