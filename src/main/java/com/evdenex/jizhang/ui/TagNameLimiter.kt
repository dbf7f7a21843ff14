package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState

internal class TagNameLimiter(private val name: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // Input longer than 10 characters is ignored
        if (p1.length <= 10) name.value = p1
    }
}
