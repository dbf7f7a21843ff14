/*
 * Singleton callback whose invoke does nothing, so one instance serves every use.
 */
package com.evdenex.jizhang.ui

internal object RootNoop : () -> Unit { override fun invoke() {} }
