/*
 * Returns Kb.imeVisible, read afresh on every call with no caching.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.util.Kb

/**
 * 提供 IME（键盘）可见性快照，供 InlineTextField 采样键盘是否可见。
 */
internal object ImeVisibleProvider : Function0<Boolean> {
  override fun invoke(): Boolean = Kb.imeVisible
}
