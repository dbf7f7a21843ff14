/*
 * Renders one unselected chip for each recent search term, in stored order. Tapping a chip runs
 * that term as the query.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class SearchRecentChips(
    private val recent: MutableState<List<String>>,
    private val query: MutableState<String>,
    private val applied: MutableState<String>,
    private val store: AppStore,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Reading recent.value during composition makes the chips follow changes to the list.
        recent.value.forEach { term ->
            FilterChipBtn(term, false) { runQuery(query, applied, store, recent, term) }
        }
    }
}
