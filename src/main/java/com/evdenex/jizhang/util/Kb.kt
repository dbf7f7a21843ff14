/*
 * Exposes soft-keyboard visibility as Compose state that any code can read but only this module
 * can write, so composables that read it recompose when it changes.
 */
package com.evdenex.jizhang.util

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 软键盘可见性信号。 */
object Kb {
    var imeVisible by mutableStateOf(false)
        internal set
}
