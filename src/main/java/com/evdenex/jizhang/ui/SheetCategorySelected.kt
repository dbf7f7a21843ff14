package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Category

/**
 * Null tx means a new entry, with type i and the picked category preselected.
 */
class SheetCategorySelected(private val sheet: MutableState<SheetReq?>) : (Int, Category) -> Unit {
    override fun invoke(i: Int, cat: Category) {
        sheet.value = SheetReq(null, i, cat.id)
    }
}
