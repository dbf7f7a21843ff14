/*
 * Gives each day group its epoch-day number as its list item key.
 */
package com.evdenex.jizhang.ui

import com.evdenex.jizhang.data.Tx

internal object SearchDayKey : (Pair<Long, List<Tx>>) -> Any {
    override operator fun invoke(pair: Pair<Long, List<Tx>>) = pair.first
}
