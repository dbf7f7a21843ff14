/*
 * Adapts a per-item content-type function to lookup by index in the items list.
 */
package com.evdenex.jizhang.ui

private class SearchItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = contentType(items[index])
}
