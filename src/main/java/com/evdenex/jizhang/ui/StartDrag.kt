/*
 * Marks dragging true at drag start; FabDragEndSave or FabDragCancelSave sets it back to false.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class StartDrag(private val dragging: MutableState<Boolean>) : (Offset) -> Unit { override fun invoke(offset: Offset) { dragging.value = true } }
