/*
 * Shows the text as a short-duration Android Toast in the given context.
 */
package com.evdenex.jizhang.ui

import android.content.Context
import android.widget.Toast

/** 短提示（Toast）。 */
object MsgUtil {
    fun show(ctx: Context, msg: String) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    }
}
