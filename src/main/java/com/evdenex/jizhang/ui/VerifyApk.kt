/*
 * Passes the file and the update's sha256 to Updater.verify, returning its result.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.UpdateInfo
import com.evdenex.jizhang.data.Updater
import java.io.File

internal suspend fun verifyApk(apk: File, info: UpdateInfo): Boolean =
    Updater.verify(apk, info.sha256)
