/*
 * Adapts a per-item key function to lookup by index in the items list.
 */
package com.evdenex.jizhang.ui

private class SearchItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = key(items[index])
}
