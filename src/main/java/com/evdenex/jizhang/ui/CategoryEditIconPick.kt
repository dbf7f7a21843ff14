/*
 * Icon-choice handler that writes its captured key into the shared icon state, replacing any
 * earlier choice.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class CategoryEditIconPick(private val key: String, private val iconKey: MutableState<String>) : () -> Unit {
    override fun invoke() {
        iconKey.value = key
    }
}
