/*
 * Jumps the offset to the given value without animation, stopping any running animation first.
 */
package com.evdenex.jizhang.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class SwipeSnapToAction(
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val next: Float,
) {
    suspend fun run() {
        offsetX.snapTo(next)
    }
}
