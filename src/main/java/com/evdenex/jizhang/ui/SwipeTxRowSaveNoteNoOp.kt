package com.evdenex.jizhang.ui

/**
 * `SwipeTxRow` 入参默认值的空回调（带 String 入参）。
 */
internal object SwipeTxRowSaveNoteNoOp : Function1<String, Unit> {
  /**
   * Ignores the given string, empty or not, and stores nothing.
   */
  override fun invoke(it: String) {}
}
