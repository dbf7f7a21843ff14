/*
 * Draws a line chart whose points sit at evenly spaced x positions inside an 8 dp inset, with a
 * text line above and a row of tick labels below. The text line shows the bubble text of the
 * selected point. Selection lives in one state that starts at StatsLine.maxIndex and that
 * lineChartGesture updates during presses and drags. Drawing then adds a vertical guide and a dot
 * at that index. Values are scaled against the largest one, so a maximum of 1 or more reaches the
 * top inset.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdenex.jizhang.util.StatsLine

/**
 * 折线图：点按 x 等距排开，按下/拖动选中最近的点（[lineChartGesture]），
 * 上方气泡显示选中点（默认最高点），下方是 x 轴刻度。
 */
@Composable
fun LineChart(
    points: List<StatsLine.LinePoint>,
    color: Color,
    bubble: (StatsLine.LinePoint) -> String,
    ticks: List<String>,
    modifier: Modifier = Modifier,
) {
    val j = LocalJz.current
    val insetPx = with(LocalDensity.current) { 8.dp.toPx() }
    // 换一组点时回到最高点
    val selected = remember(points) { mutableStateOf(StatsLine.maxIndex(points)) }
    // Read once here so the label and the Canvas draw from the same index; an index outside
    // points, as with an empty list, shows an empty label and no marker.
    val sel = selected.value

    Column(modifier.fillMaxWidth()) {
        Text(
            if (sel in points.indices) bubble(points[sel]) else "",
            color = j.textSecondary, fontSize = 11.sp, maxLines = 1,
        )
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(120.dp)
                .pointerInput(points.size, insetPx) {
                    // Keyed on point count and inset so the handler restarts when the x mapping it
                    // depends on changes; the gesture writes into selected.
                    awaitEachGesture { lineChartGesture(this@pointerInput, insetPx, points.size, selected) }
                }
        ) {
            if (points.isEmpty()) return@Canvas
            // The floor of 1 avoids dividing by zero: with all values 0, max is 1 and every point
            // sits on the bottom inset line.
            val max = points.maxOf { it.value }.coerceAtLeast(1L).toFloat()
            val w = size.width - insetPx * 2
            val h = size.height - insetPx * 2
            // 与 pickLineChartSelection 同一套 x 映射
            fun x(i: Int) = insetPx + if (points.size == 1) w / 2 else w * i / (points.size - 1)
            // Negative values are clamped to 0, so they draw on the baseline rather than below the
            // chart.
            fun y(v: Long) = insetPx + h - h * (v.coerceAtLeast(0L) / max)
            val path = Path()
            points.forEachIndexed { i, p -> if (i == 0) path.moveTo(x(i), y(p.value)) else path.lineTo(x(i), y(p.value)) }
            drawPath(path, color, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
            if (sel in points.indices) {
                val cx = x(sel)
                drawLine(j.divider, Offset(cx, 0f), Offset(cx, size.height), strokeWidth = 1.dp.toPx())
                drawCircle(color, radius = 4.dp.toPx(), center = Offset(cx, y(points[sel].value)))
            }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            for (t in ticks) Text(t, color = j.textSecondary, fontSize = 10.sp)
        }
    }
}
