/*
 * Binds one rank row to a click action that passes its categoryId to onOpenCategory.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.util.StatsLine

/** 排行行点击：以该行分类 id 打开分类 */
class StatsPageRowClick(
    private val onOpenCategory: (Long) -> Unit,
    private val row: StatsLine.RankRow,
) : () -> Unit {
    override fun invoke() = onOpenCategory(row.categoryId)
}
