/*
 * Supplies a fixed page count of 3 to the stats overview pager.
 */
package com.evdenex.jizhang.ui

/** 统计总览分页器页数：固定 3 页 */
object StatsPageCount : () -> Int {
    override fun invoke(): Int = 3
}
