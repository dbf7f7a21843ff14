/*
 * Bundles category, type, granularity and anchor date into one value with structural equality.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.util.Granularity
import java.time.LocalDate

data class CatStatReq(
    val categoryId: Long,
    val type: Int,
    val granularity: Granularity,
    val anchor: LocalDate,
)
