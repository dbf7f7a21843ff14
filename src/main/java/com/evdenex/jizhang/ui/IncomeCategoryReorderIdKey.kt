/*
 * Keys each income category by its id, the same way the category key selector does.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

internal object IncomeCategoryReorderIdKey : (Category) -> Any {
    override fun invoke(it: Category): Any = it.id
}
