/*
 * Turns each horizontal drag event into an instant offset jump, clamped between fully revealed and
 * closed, applied in its own coroutine.
 */
package com.evdenex.jizhang.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SwipeDragHandler(
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val reveal: Float,
    private val scope: CoroutineScope,
) {
    operator fun invoke(change: PointerInputChange, dragAmount: Float) {
        change.consume()
        // Example: reveal 80, offset -70, drag -20 gives -90, clamped to -80; rightward drags stop
        // at 0.
        val next = (offsetX.value + dragAmount).coerceIn(-reveal, 0f)
        scope.launch {
            SwipeSnapToAction(offsetX, next).run()
        }
    }
}
