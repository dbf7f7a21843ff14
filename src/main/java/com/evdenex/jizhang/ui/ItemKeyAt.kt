/*
 * Turns a per-category key function into a lookup by list index.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

class ItemKeyAt(
    private val key: (Category) -> Any,
    private val items: List<Category>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])

}
