/*
 * Gives every day group a null content type; out-of-range indexes still throw.
 */
package com.evdenex.jizhang.ui

private class DetailItemsContentType(
    private val items: List<DayGroup>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]; return null
    }
}
