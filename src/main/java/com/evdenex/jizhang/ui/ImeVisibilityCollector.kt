/*
 * Collects keyboard-visibility values for an inline text field. everIme records that the keyboard
 * was shown at least once, so a hide counts only after a show.
 */
package com.evdenex.jizhang.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.flow.FlowCollector

/**
 * InlineTextField 中对键盘可见性流的收集：键盘弹出过后再收起，且编辑尚未结束时，
 * 以不提交的方式结束编辑。
 */
internal class ImeVisibilityCollector(
    private val finished: MutableState<Boolean>,
    private val everIme: MutableState<Boolean>,
    private val onCommit: (String) -> Unit,
    private val onExit: () -> Unit,
    private val tfv: MutableState<TextFieldValue>,
) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) {
    if (value) {
      everIme.value = true
    } else {
      // Without everIme, a first false emission would end editing before the keyboard ever opened.
      // The finished check stops ending it twice.
      if (everIme.value && !finished.value) {
        finish(finished, onCommit, onExit, tfv, commit = false)
      }
    }
  }
}
