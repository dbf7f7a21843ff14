/*
 * Turns a per-category content-type function into a lookup by list index.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

class ItemContentTypeAt(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])

}
