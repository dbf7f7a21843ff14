/*
 * Integer codes for the repeat field with Chinese display labels; unknown codes get the monthly
 * label.
 */
package com.evdenex.jizhang.data

// 定时记账 重复间隔（repeat 字段）
object SchedRepeat {
    const val DAILY = 0
    const val WEEKLY = 1
    const val MONTHLY = 2
    const val YEARLY = 3
    val ALL = listOf(DAILY, WEEKLY, MONTHLY, YEARLY)
    fun label(v: Int) = when (v) { DAILY -> "每天"; WEEKLY -> "每周"; MONTHLY -> "每月"; YEARLY -> "每年"; else -> "每月" }
}
