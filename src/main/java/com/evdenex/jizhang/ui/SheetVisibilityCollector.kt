/*
 * Collects sheet values and starts the overlay close only once the sheet has been seen visible and
 * then reaches Hidden.
 */
package com.evdenex.jizhang.ui

import androidx.compose.material3.SheetValue

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/**
 * 「看到过可见态才接受 Hidden 为真关闭」的收集器。
 */
internal class SheetVisibilityCollector(
    private val seenVisible: Ref.BooleanRef,
) : FlowCollector<SheetValue> {
    override suspend fun emit(value: SheetValue) {
        // A Hidden emitted before any visible value is ignored, and because seenVisible is never
        // reset here, every later Hidden calls beginClose again.
        if (value != SheetValue.Hidden) {
            seenVisible.element = true
        } else if (seenVisible.element) {
            // 从可见态落到 Hidden，视为真正关闭，开始收尾。
            SheetOverlayState.beginClose()
        }
    }
}
