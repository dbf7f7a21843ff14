/*
 * Key function that returns null for every item, whatever it is.
 */
package com.evdenex.jizhang.ui

private object SearchItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
