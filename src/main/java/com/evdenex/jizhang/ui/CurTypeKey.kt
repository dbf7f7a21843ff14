/*
 * Maps a category to its type as a reusable function object.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

internal object CurTypeKey : (Category) -> Int {
    override fun invoke(item: Category) = item.type
}
