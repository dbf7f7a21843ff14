/*
 * Accepts any string, including empty, by always returning true.
 */
package com.evdenex.jizhang.ui

/**
 * InlineTextField 的默认输入过滤：接受任何输入。
 */
internal object InlineTextFieldFilter : Function1<String, Boolean> {
  override fun invoke(it: String): Boolean = true
}
