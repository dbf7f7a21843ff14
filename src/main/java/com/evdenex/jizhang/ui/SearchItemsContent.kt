/*
 * Draws the day block of search results at a list index, turning the stored epoch day into a
 * LocalDate and passing the keyword down. Tapping a transaction first records the current query
 * through commit, then calls the detail handler.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category
import com.evdenex.jizhang.data.Tx
import java.time.LocalDate

internal class SearchItemsContent(
    private val items: List<Pair<Long, List<Tx>>>,
    private val cats: Map<Long, Category>,
    private val kw: String,
    private val onOpenDetail: (Tx) -> Unit,
    private val query: MutableState<String>,
    private val store: AppStore,
    private val recent: MutableState<List<String>>,
) {
    /** One day block of the results list, for the item at [index]. */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size or the lookup throws; each entry pairs an epoch
        // day with that day's transactions.
        val (epochDay, list) = items[index]
        // commit reads query.value when the tap happens, so it records the query as it is then,
        // not as it was when this block was built.
        SearchDayBlock(
            date = LocalDate.ofEpochDay(epochDay),
            list = list,
            cats = cats,
            keyword = kw,
            onTx = { tx ->
                commit(store, recent, query.value)   // 打开详情时把当前查询记入近期
                onOpenDetail(tx)
            },
        )
    }
}
