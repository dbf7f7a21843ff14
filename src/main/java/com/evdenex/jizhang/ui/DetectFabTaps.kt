/*
 * Sends each tap to FabTapHandler, which calls Sfx.click and then onClick.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectFabTaps(onClick: () -> Unit) {
    detectTapGestures(onTap = FabTapHandler(onClick))
}
