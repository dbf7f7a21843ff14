/*
 * Singleton callback that accepts a saved tag id and ignores it.
 */
package com.evdenex.jizhang.ui

internal object TagSavedNoOp : Function1<Long, Unit> {
    override fun invoke(p1: Long) {
    }
}
