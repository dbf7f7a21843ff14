/*
 * Callback that runs runUpdateCheck with the held scope and the four update states, always passing
 * false as its final argument, whose meaning lies in runUpdateCheck.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.UpdateInfo
import kotlinx.coroutines.CoroutineScope

internal class RootUpdateCheck(private val scope: CoroutineScope, private val updChecking: MutableState<Boolean>, private val updDownloading: MutableState<Boolean>, private val updInfo: MutableState<UpdateInfo?>, private val updMsg: MutableState<String?>) : () -> Unit {
    override fun invoke() { runUpdateCheck(scope, updChecking, updDownloading, updInfo, updMsg, false) }
}
