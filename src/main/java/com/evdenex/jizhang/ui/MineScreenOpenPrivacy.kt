/*
 * Wraps the privacy-policy callback as a plain no-argument function.
 */
package com.evdenex.jizhang.ui

/** 打开隐私政策。 */
internal class MineScreenOpenPrivacy(
    private val onOpenPrivacy: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpenPrivacy.invoke()
    }
}
