/*
 * Callback that builds a CatStatReq from its four arguments and stores it in catStat, replacing
 * any earlier request.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Granularity
import java.time.LocalDate

internal class RootCatStat(private val catStat: MutableState<CatStatReq?>) : (Long, Int, Granularity, LocalDate) -> Unit {
    override fun invoke(categoryId: Long, type: Int, gran: Granularity, anchor: LocalDate) { catStat.value = CatStatReq(categoryId, type, gran, anchor) }
}
