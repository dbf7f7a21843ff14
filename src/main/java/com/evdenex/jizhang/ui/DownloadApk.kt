/*
 * Downloads the update described by info through Updater and returns the file, with each progress
 * value written to updProgress from a coroutine in updScope.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.UpdateInfo
import com.evdenex.jizhang.data.Updater
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal suspend fun downloadApk(
    ctx: Context,
    info: UpdateInfo,
    updScope: CoroutineScope,
    updProgress: MutableState<Int>,
): File = Updater.download(ctx, info, apkProgressCallback(updScope, updProgress))
