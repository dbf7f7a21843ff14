/*
 * Index-to-key adapter that reads items[index] and applies the key function; an invalid index
 * throws.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

private class CategoryReorderItemKey(
    private val key: (Category) -> Any,
    private val items: List<Category>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
