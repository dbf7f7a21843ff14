/*
 * Opens mail for feedback by calling openMail with the held context.
 */
package com.evdenex.jizhang.ui

import android.content.Context

/** 反馈建议：打开邮件。 */
internal class MineScreenOpenMail(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        openMail(context)
    }
}
