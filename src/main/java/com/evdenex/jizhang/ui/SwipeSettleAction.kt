package com.evdenex.jizhang.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SwipeSettleAction(
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val reveal: Float,
    private val onOpenChange: (Boolean) -> Unit,
    private val scope: CoroutineScope,
) {
    /**
     * With reveal 80, an offset of -40 or lower settles open, anything nearer 0 closes.
     */
    operator fun invoke() {
        // Stay open once the row has been dragged past half of the revealed width.
        val shouldOpen = offsetX.value <= -reveal * 0.5f
        // The new state is reported before the settle animation is launched, not after it ends.
        onOpenChange(shouldOpen)
        scope.launch {
            SwipeSettleAnimation(offsetX, shouldOpen, reveal).run()
        }
    }
}
