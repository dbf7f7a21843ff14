package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.UpdateInfo
import com.evdenex.jizhang.data.Updater
import java.io.File

/**
 * Progress is written to updProgress through coroutines launched in updScope.
 */
internal suspend fun downloadApk(
    ctx: android.content.Context,
    info: UpdateInfo,
    updScope: kotlinx.coroutines.CoroutineScope,
    updProgress: androidx.compose.runtime.MutableState<Int>,
): File = Updater.download(ctx, info, apkProgressCallback(updScope, updProgress))
