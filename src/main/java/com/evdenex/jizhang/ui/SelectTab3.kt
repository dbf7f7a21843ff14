/*
 * Adapts onTab to a no-argument callback that always passes 3.
 */
package com.evdenex.jizhang.ui

private class SelectTab3(private val onTab: (Int) -> Unit) : () -> Unit { override fun invoke() { onTab(3) } }
