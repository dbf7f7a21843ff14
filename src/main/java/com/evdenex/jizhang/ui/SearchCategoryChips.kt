/*
 * Renders one unselected filter chip for each top category, labelled with its name and count.
 * Tapping a chip runs that category's name as the search query.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category

internal class SearchCategoryChips(
    private val topCats: List<Pair<Category, Long>>,
    private val query: MutableState<String>,
    private val applied: MutableState<String>,
    private val store: AppStore,
    private val recent: MutableState<List<String>>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Chips keep topCats order; a category named 餐饮 with count 12 reads "餐饮 12笔".
        topCats.forEach { (cat, cnt) ->
            FilterChipBtn("${cat.name} ${cnt}笔", false) { runQuery(query, applied, store, recent, cat.name) }
        }
    }
}
