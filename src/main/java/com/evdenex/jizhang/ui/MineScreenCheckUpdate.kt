/*
 * Wraps the check-update callback as a plain no-argument function.
 */
package com.evdenex.jizhang.ui

/** 检查更新。 */
internal class MineScreenCheckUpdate(
    private val onCheckUpdate: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onCheckUpdate.invoke()
    }
}
