/*
 * Content-type selector that returns null for every category, so no category is told apart.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

internal object CategoryReorderItemsNullContentType : (Category) -> Any? {
    override fun invoke(it: Category): Any? = null
}
