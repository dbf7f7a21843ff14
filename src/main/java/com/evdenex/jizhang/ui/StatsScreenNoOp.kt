package com.evdenex.jizhang.ui

import com.evdenex.jizhang.util.Granularity
import java.time.LocalDate

/** 空回调：忽略全部参数 */
val StatsScreenNoOp = { _: Long, _: Int, _: Granularity, _: LocalDate -> }
