package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

/** 编辑入口的输入（editing 为 null 表示新增模式）。 */
data class SheetReq(val editing: Tx?, val type: Int, val categoryId: Long)
