/*
 * Stateless key selector that keys each category by its id.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

internal object CategoryReorderIdKey : (Category) -> Any {
    override fun invoke(it: Category): Any = it.id
}
