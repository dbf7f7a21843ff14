/*
 * Animates the offset to -reveal when open, or back to 0 when closed, using a 180 ms tween;
 * suspends until finished.
 */
package com.evdenex.jizhang.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal class SwipeSettleAnimation(
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val shouldOpen: Boolean,
    private val reveal: Float,
) {
    suspend fun run() {
        offsetX.animateTo(
            if (shouldOpen) -reveal else 0f,
            tween(180)
        )
    }
}
