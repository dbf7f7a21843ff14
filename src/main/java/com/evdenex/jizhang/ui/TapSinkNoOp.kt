/*
 * A zero-argument action whose invoke does nothing.
 */
package com.evdenex.jizhang.ui

private object TapSinkNoOp : Function0<Unit> {
    override fun invoke() {}
}
