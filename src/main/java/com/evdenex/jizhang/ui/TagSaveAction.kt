/*
 * Saves the dialog's trimmed name and color as a tag, adding one when existing is null or updating
 * a copy of existing otherwise, then bumps the store, reports the id to onSaved and dismisses.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tag

private class TagSaveAction(
    private val context: Context,
    private val existing: Tag?,
    private val store: AppStore,
    private val onSaved: (Long) -> Unit,
    private val onDismiss: () -> Unit,
    private val name: MutableState<String>,
    private val color: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        val n = name.value.trim()
        // A blank or whitespace-only name shows a toast and returns without saving or dismissing.
        if (n.isEmpty()) { Toast.makeText(context, "请输入标签名称", Toast.LENGTH_SHORT).show(); return }
        if (existing == null) {
            val id = store.dao.addTag(n, color.value)
            store.bump()
            onSaved(id)
        } else {
            store.dao.updateTag(existing.copy(name = n, color = color.value))
            store.bump()
            onSaved(existing.id)
        }
        onDismiss()
    }
}
