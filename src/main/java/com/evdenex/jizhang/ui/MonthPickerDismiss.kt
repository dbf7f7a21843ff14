/*
 * Wraps a dismiss lambda as a Function0 that forwards each call unchanged.
 */
package com.evdenex.jizhang.ui

internal class MonthPickerDismiss(
    private val onDismiss: () -> Unit
) : Function0<Unit> {
    override fun invoke() = onDismiss()
}
