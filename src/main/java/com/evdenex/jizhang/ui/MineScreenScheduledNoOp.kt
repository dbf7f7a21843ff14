/*
 * Does nothing when invoked and fills the scheduled action slot.
 */
package com.evdenex.jizhang.ui

/** 空操作。 */
internal object MineScreenScheduledNoOp : () -> Unit {
    override fun invoke() {
    }
}
