/*
 * Adapts onTab to a no-argument callback that always passes 1.
 */
package com.evdenex.jizhang.ui

private class SelectTab1(private val onTab: (Int) -> Unit) : () -> Unit { override fun invoke() { onTab(1) } }
