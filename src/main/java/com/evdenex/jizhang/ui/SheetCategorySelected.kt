package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.Category

/**
 * Null tx means a new entry, with this type and the picked category preselected.
 */
class SheetCategorySelected(private val sheet: MutableState<SheetReq?>) : (Int, Category) -> Unit {
    override fun invoke(type: Int, cat: Category) {
        sheet.value = SheetReq(null, type, cat.id)
    }
}
