/*
 * Turns posPx into an IntOffset by rounding each axis to the nearest pixel, so 12.5 and 7.4 become
 * 13 and 7. It reads the state again on each call.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

private class FabOffsetFromPos(private val posPx: MutableState<Offset>) : (Density) -> IntOffset { override fun invoke(density: Density): IntOffset =
            IntOffset(posPx.value.x.roundToInt(), posPx.value.y.roundToInt()) }
