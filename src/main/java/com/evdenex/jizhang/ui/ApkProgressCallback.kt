package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Each progress value reported by the download is applied to the state from updScope.
internal fun apkProgressCallback(
    updScope: CoroutineScope,
    updProgress: MutableState<Int>,
): (Int) -> Unit = { pct -> updScope.launch { updProgress.value = pct } }
