/*
 * Saves edits to an existing category by writing a copy that carries the trimmed name and the
 * chosen icon. It then bumps the store and closes the dialog.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Category

internal class CategoryEditSaveExisting(private val context: Context, private val store: AppStore, private val existing: Category, private val onClose: () -> Unit, private val name: MutableState<String>, private val iconKey: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Trimming makes a whitespace-only name empty, so it is rejected like a blank one.
        val n = name.value.trim()
        if (n.isEmpty()) Toast.makeText(context, "请输入分类名称", Toast.LENGTH_SHORT).show() else {
            store.dao.updateCategory(existing.copy(name = n, iconKey = iconKey.value))
            // Reached only after a successful update, and runs before onClose.
            store.bump()
            onClose()
        }
    }
}
