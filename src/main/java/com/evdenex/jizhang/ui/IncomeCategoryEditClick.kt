/*
 * Income-list counterpart of the edit click, passing its captured category to onEdit.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

internal class IncomeCategoryEditClick(private val onEdit: (Category) -> Unit, private val cat: Category) : () -> Unit {
    override fun invoke() {
        onEdit(cat)
    }
}
