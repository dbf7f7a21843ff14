package com.evdenex.jizhang.ui

/** No-op `(Boolean) -> Unit` default for HomeScreen's onFabHidden. */
internal object FabHiddenNoOp : (Boolean) -> Unit {
    /**
     * Ignores the flag, so open-state changes routed here have no effect.
     */
    override fun invoke(open: Boolean) {}
}
