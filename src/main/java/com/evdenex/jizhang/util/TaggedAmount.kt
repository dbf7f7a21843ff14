package com.evdenex.jizhang.util

/** 按标签平均分配的输入项: 金额 + 标签组 */
data class TaggedAmount(val amountCents: Long, val tagIds: List<Long>)
