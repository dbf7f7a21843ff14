/*
 * Turns a per-category content type into a lookup by index; an index outside the list throws.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

private class CategoryReorderItemContentType(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
