/*
 * Computes bitmap decode sample sizes and scaled target dimensions for a maximum long edge.
 */
package com.evdenex.jizhang.util

/**
 * 图片尺寸计算。
 */
object ImageScale {
    /**
     * 返回 2 的整数次幂样式的 `inSampleSize`：使 [longEdge] 除以它之后
     * 仍不小于 [maxEdge] 的最大值；参数无效时返回 1。
     */
    fun sampleSize(longEdge: Int, maxEdge: Int): Int {
        if (longEdge <= 0 || maxEdge <= 0) return 1
        var s = 1
        // For longEdge 4000 and maxEdge 1000, s doubles to 2 and then 4, and stops because 4000/8
        // falls below 1000.
        while (longEdge / (s * 2) >= maxEdge) s *= 2
        return s
    }

    /**
     * 在保持宽高比的情况下适配 [width]x[height]，使其长边不超过
     * [maxEdge]（已适配则不操作）。
     */
    fun fit(width: Int, height: Int, maxEdge: Int): Pair<Int, Int> {
        val long = maxOf(width, height)
        if (long <= maxEdge || long <= 0 || maxEdge <= 0) return width to height
        val ratio = maxEdge.toFloat() / long
        // Truncation could give 0 for a very thin side, so each side is kept at least 1. For
        // example, 4000x3000 at 1000 gives 1000x750.
        return (width * ratio).toInt().coerceAtLeast(1) to (height * ratio).toInt().coerceAtLeast(1)
    }
}
