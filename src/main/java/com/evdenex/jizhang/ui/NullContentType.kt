package com.evdenex.jizhang.ui

// Default content type: every item has none
object NullContentType : (Any) -> Any? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any): Any? = null
}
