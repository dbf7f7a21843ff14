/*
 * Pairs a keyed, labeled accent with separate light-theme and dark-theme colors.
 */
package com.evdenex.jizhang.ui

import androidx.compose.ui.graphics.Color

data class Accent(
    val key: String,
    val label: String,
    val light: Color,
    val dark: Color,
)
