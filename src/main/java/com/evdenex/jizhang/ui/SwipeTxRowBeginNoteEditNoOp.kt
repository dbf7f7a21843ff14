/*
 * Ignores each call and returns Unit, so callers can invoke freely.
 */
package com.evdenex.jizhang.ui

/**
 * `SwipeTxRow` 入参默认值的空回调。
 */
internal object SwipeTxRowBeginNoteEditNoOp : Function0<Unit> {
  override fun invoke() {}
}
