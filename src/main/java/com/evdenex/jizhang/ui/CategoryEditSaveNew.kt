/*
 * Creates a category from the dialog state by passing the trimmed name, the chosen icon and the
 * type to the data layer. It then bumps the store and closes the dialog.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore

internal class CategoryEditSaveNew(private val context: Context, private val store: AppStore, private val onClose: () -> Unit, private val name: MutableState<String>, private val iconKey: MutableState<String>, private val type: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        val n = name.value.trim()
        // If the name is empty after trimming, a toast is shown, nothing is written and the dialog
        // stays open.
        if (n.isEmpty()) {
            Toast.makeText(context, "请输入分类名称", Toast.LENGTH_SHORT).show()
        } else {
            store.dao.addCategory(n, iconKey.value, type.value)
            store.bump()
            onClose()
        }
    }
}
