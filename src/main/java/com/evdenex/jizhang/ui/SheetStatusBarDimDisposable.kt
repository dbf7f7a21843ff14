/*
 * Effect cleanup that calls SheetOverlayState.exit() whenever its effect is disposed.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.DisposableEffectResult

internal class SheetStatusBarDimDisposable : DisposableEffectResult {
    override fun dispose() {
        SheetOverlayState.exit()
    }
}
