/*
 * Passes a fixed open state to the callback when invoked.
 */
package com.evdenex.jizhang.ui

internal class SwipeOpenChangeAction(
    private val onOpenChange: (Boolean) -> Unit,
    private val open: Boolean,
) {
    operator fun invoke() {
        onOpenChange(open)
    }
}
