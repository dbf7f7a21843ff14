/*
 * Adapts an (index, group) key function to an index-only lookup over items.
 */
package com.evdenex.jizhang.ui

private class DetailItemsKey(
    private val key: (Int, DayGroup) -> Any,
    private val items: List<DayGroup>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(i, items[i])
}
