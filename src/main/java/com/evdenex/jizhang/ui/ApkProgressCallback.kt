package com.evdenex.jizhang.ui

import kotlinx.coroutines.launch

// Each progress value reported by the download is applied to the state from updScope.
internal fun apkProgressCallback(
    updScope: kotlinx.coroutines.CoroutineScope,
    updProgress: androidx.compose.runtime.MutableState<Int>,
): (Int) -> Unit = { pct -> updScope.launch { updProgress.value = pct } }
