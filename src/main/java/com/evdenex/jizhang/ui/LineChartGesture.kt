/*
 * Turns a press and drag on a line chart into a selected point index. The first down picks the
 * point nearest its x, then each drag move picks again and consumes the event. Points are spaced
 * evenly between the insets, and the shared selected state is the only output.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope

/** 选中点手势：按下即按 x 选中，之后拖拽持续更新选中并消费事件 */
internal suspend fun AwaitPointerEventScope.lineChartGesture(
    pointerScope: PointerInputScope,
    insetPx: Float, count: Int, selected: MutableState<Int>,
) {
    val down = awaitFirstDown()
    pickLineChartSelection(pointerScope, insetPx, count, selected, down.position.x)
    drag(down.id) { ev ->
        pickLineChartSelection(pointerScope, insetPx, count, selected, ev.position.x)
        ev.consume()
    }
}

/** 按 x 选中最近的点：点在 [insetPx] 内边距之间等距排开，越界夹到首/末点 */
internal fun pickLineChartSelection(
    pointerScope: PointerInputScope,
    insetPx: Float, count: Int, selected: MutableState<Int>, x: Float,
) {
    if (count <= 0) return
    // Width 300 with inset 20 leaves w = 260. For 5 points, x = 150 gives round(130 / 260 * 4) =
    // 2, and x = 0 rounds -0.31 to 0.
    val w = pointerScope.size.width - insetPx * 2
    // 单点（或没有可用宽度）时只有第 0 点
    selected.value = if (count == 1 || w <= 0f) 0
    else Math.round((x - insetPx) / w * (count - 1)).coerceIn(0, count - 1)
}
