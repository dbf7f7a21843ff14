package com.evdenex.jizhang.util

/**
 * 备注候选统计（纯算法，不依赖任何框架，便于单测）。
 *
 * 给一笔交易的备注维度统计：此备注出现次数、该备注历史金额均值、最近一次发生日。
 */
data class NoteStat(
    val note: String,
    val count: Int,
    /** 该备注历史交易的平均金额（单位 cent） */
    val avgCents: Long,
    /** 最近一次该备注交易的 epochDay */
    val lastEpochDay: Long
)
