package com.evdenex.jizhang.ui

/** No-op `(Boolean) -> Unit` callback used by DetailScreen. */
internal object DetailScreenNoOpChange : (Boolean) -> Unit {
    /**
     * Ignores the flag, so open-state changes routed here have no effect.
     */
    override fun invoke(open: Boolean) {}
}
