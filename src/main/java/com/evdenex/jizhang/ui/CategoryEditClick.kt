/*
 * Binds one category to an edit callback, so a row click passes along that captured category.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Category

internal class CategoryEditClick(private val onEdit: (Category) -> Unit, private val cat: Category) : () -> Unit {
    override fun invoke() {
        onEdit(cat)
    }
}
