/*
 * Covers the whole screen with black at SheetOverlayState.SCRIM_ALPHA and routes taps to
 * SheetOverlayState.dismiss.
 */
package com.evdenex.jizhang.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.evdenex.jizhang.ui.SheetOverlayState
import com.evdenex.jizhang.ui.noRippleClickable

// 底部弹层打开期间的全局遮罩：点遮罩等同关闭最上层弹层。
@Composable
fun SheetScrim() {
    // When dismiss is null, ?.invoke skips the call and the tap closes nothing.
    Box(
        Modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = SheetOverlayState.SCRIM_ALPHA))
            .noRippleClickable { SheetOverlayState.dismiss?.invoke() }
    )
}
