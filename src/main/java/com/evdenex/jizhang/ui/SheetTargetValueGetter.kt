package com.evdenex.jizhang.ui

import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue

/**
 * Returns the sheet's targetValue fresh on each call instead of capturing it once.
 */
internal class SheetTargetValueGetter(
    private val sheetState: SheetState,
) : Function0<SheetValue> {
    override fun invoke(): SheetValue = sheetState.targetValue
}
