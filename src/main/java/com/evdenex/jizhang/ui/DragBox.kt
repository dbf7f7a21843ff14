/*
 * Holds drag state as Compose snapshot state, so composables that read these fields recompose when
 * they change; null marks draggingId and frozenVer as unset.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class DragBox {
    var draggingId by mutableStateOf<Long?>(null)
    var offsetY by mutableStateOf(0f)
    var rowHeight by mutableStateOf(0f)
    var frozenVer by mutableStateOf<Int?>(null)
}
