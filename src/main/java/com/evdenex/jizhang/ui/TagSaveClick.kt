/*
 * Forwards each click to the wrapped save function, adding no logic.
 */
package com.evdenex.jizhang.ui

private class TagSaveClick(private val save: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        save()
    }
}
