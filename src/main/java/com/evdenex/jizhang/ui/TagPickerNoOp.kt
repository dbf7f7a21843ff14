/*
 * Singleton zero-argument callback that does nothing when it is invoked.
 */
package com.evdenex.jizhang.ui

private object TagPickerNoOp : Function0<Unit> {
    override fun invoke() {
    }
}
