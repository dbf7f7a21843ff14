/*
 * Saves an edited note, trimming whitespace and writing only when the trimmed text differs from
 * the stored note.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import com.evdenex.jizhang.data.AppStore
import com.evdenex.jizhang.data.Tx

internal class DetailNoteSave(
    private val scope: LazyItemScope,
    private val store: AppStore,
    private val ctx: Context,
) : (Tx, String) -> Unit {
    override fun invoke(tx: Tx, note: String) {
        val clean = note.trim()
        if (clean != tx.note) {
            // The update and the bump share one runCatching, so a failure in either shows the
            // save-failure message through MsgUtil.
            runCatching { store.dao.updateTx(tx.copy(note = clean)); store.bump() }
                .onFailure { MsgUtil.show(ctx, "保存失败") }
        }
    }
}
