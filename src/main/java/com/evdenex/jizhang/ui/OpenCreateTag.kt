package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import com.evdenex.jizhang.util.Sfx

private class OpenCreateTag(private val creatingDelegate: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        Sfx.click()
        // Plays the click sound, then sets the flag; repeated taps leave it true.
        creatingDelegate.value = true
    }
}
