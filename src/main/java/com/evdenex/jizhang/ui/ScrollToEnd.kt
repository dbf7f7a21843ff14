/*
 * Jumps a scroll state to maxValue, its furthest offset, without animation.
 */
package com.evdenex.jizhang.ui

import androidx.compose.foundation.ScrollState

/** 把表达式滚动到末尾。 */
suspend fun scrollToEnd(state: ScrollState) {
    state.scrollTo(state.maxValue)
}
