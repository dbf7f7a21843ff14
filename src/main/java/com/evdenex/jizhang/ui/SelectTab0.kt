/*
 * Adapts onTab to a no-argument callback that always passes 0.
 */
package com.evdenex.jizhang.ui

private class SelectTab0(private val onTab: (Int) -> Unit) : () -> Unit { override fun invoke() { onTab(0) } }
