package com.evdenex.jizhang.ui

import androidx.compose.ui.text.input.TextFieldValue

/**
 * InlineTextField 中对键盘可见性流的收集：键盘弹出过后再收起，且编辑尚未结束时，
 * 以不提交的方式结束编辑。
 */
internal class ImeVisibilityCollector(
    private val finished: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val everIme: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val onCommit: (String) -> kotlin.Unit,
    private val onExit: () -> kotlin.Unit,
    private val tfv: androidx.compose.runtime.MutableState<TextFieldValue>,
) : kotlinx.coroutines.flow.FlowCollector<Boolean> {
  /**
   * A hidden keyboard ends editing only after it was seen visible once. Otherwise a field shown
   * before the keyboard rises would close at once.
   */
  override suspend fun emit(value: Boolean) {
    if (value) {
      everIme.value = true
    } else {
      // The finished check avoids a second finish, and this path never commits the text.
      if (everIme.value && !finished.value) {
        finish(finished, onCommit, onExit, tfv, commit = false)
      }
    }
  }
}
