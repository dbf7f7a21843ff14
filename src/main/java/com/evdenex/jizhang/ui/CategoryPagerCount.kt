/*
 * Returns a constant 3 from a singleton zero-argument function object.
 */
package com.evdenex.jizhang.ui

private object CategoryPagerCount : () -> Int {
    override fun invoke(): Int = 3
}
