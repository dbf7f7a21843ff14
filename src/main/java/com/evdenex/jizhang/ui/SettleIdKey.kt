/*
 * Maps a category to its id as a reusable function object.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

internal object SettleIdKey : (Category) -> Long {
    override fun invoke(item: Category) = item.id
}
