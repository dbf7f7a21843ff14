/*
 * Steps back one level: from "theme" to "settings", and from any other value to null.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

private class MineSubToggle(private val mineSub: MutableState<String?>) : () -> Unit { override fun invoke() { mineSub.value = if (mineSub.value == "theme") "settings" else null } }
